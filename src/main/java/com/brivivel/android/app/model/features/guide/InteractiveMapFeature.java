/*
 * The "interactivemap" feature; maps holds each interactive map together with its booths.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.InteractiveMap;

import java.util.List;

public class InteractiveMapFeature extends Feature {
    public List<InteractiveMap> maps;
}
