/*
 * Holds the configured feature list and filters it by Java class.
 */
package com.brivivel.android.app.model.config;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.guide.EventbriteFeature;

import java.util.ArrayList;
import java.util.List;

public class ConfigDetails {
    public List<Feature> features;

    /**
     * The features that are instances of clazz, in their configured order.
     */
    public <T> List<T> getFeaturesByClass(Class<T> clazz) {
        List<T> result = new ArrayList<>();
        for (Feature feature : features) {
            // isInstance also matches subclasses of clazz, so passing Feature.class returns every
            // feature.
            if (clazz.isInstance(feature)) {
                result.add(clazz.cast(feature));
            }
        }
        return result;
    }

    /**
     * True when at least one feature was read with type "eventbrite", so it is an
     * EventbriteFeature.
     */
    public boolean hasEventbrite() {
        return !getFeaturesByClass(EventbriteFeature.class).isEmpty();
    }
}
