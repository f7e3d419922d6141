/*
 * The "sponsors" feature; each sponsor is a NamedItem that has an id and a name.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Sponsor;

import java.util.List;

public class SponsorsFeature extends Feature {
    public List<Sponsor> items;
}
