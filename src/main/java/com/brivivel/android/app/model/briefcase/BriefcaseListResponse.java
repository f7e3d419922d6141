/*
 * Holds a list of briefcases, each read as a subtype chosen by its type property.
 */
package com.brivivel.android.app.model.briefcase;

import java.util.List;

public class BriefcaseListResponse {
    public List<Briefcase> items;
}
