/*
 * The "exhibitors" feature, with its list of exhibitor items.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Exhibitor;

import java.util.List;

public class ExhibitorsFeature extends Feature {
    public List<Exhibitor> items;
}
