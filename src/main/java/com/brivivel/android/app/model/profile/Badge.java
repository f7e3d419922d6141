/*
 * A badge that carries only its id; Message uses it for sender and receiver.
 */
package com.brivivel.android.app.model.profile;

public class Badge {
    public String id;
}
