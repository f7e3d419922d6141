/*
 * The "speakers" feature; each speaker is a NamedItem that has an id and a name.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Speaker;

import java.util.List;

public class SpeakersFeature extends Feature {
    public List<Speaker> items;
}
