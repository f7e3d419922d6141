/*
 * A feature that has no fields beyond Feature's icon and title.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;

public class EventbriteFeature extends Feature {
}
