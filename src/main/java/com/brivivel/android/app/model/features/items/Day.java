/*
 * One schedule day, which holds its sessions in the order they were read.
 */
package com.brivivel.android.app.model.features.items;

import java.util.List;

public class Day {
    public List<Session> sessions;
}
