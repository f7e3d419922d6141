/*
 * The base of every configured feature; ConfigDetails keeps all of them in one list and picks out
 * subclasses by class. Which subclass Jackson builds is decided only by the "type" value matched
 * against the names below.
 */
package com.brivivel.android.app.model.features.base;

import com.brivivel.android.app.model.features.guide.EventbriteFeature;
import com.brivivel.android.app.model.features.guide.ExhibitorsFeature;
import com.brivivel.android.app.model.features.guide.InteractiveMapFeature;
import com.brivivel.android.app.model.features.guide.ScheduleFeature;
import com.brivivel.android.app.model.features.guide.SpeakersFeature;
import com.brivivel.android.app.model.features.guide.SponsorsFeature;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A feature of the app configuration, typed by its JSON property "type"; types without a
 * subclass read as a plain Feature.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = Feature.class)
@JsonSubTypes({
        // Each name must equal the type string in the config JSON. A subclass added without an
        // entry here is read as a plain Feature, and its own fields are lost.
        @JsonSubTypes.Type(value = ScheduleFeature.class, name = "schedule"),
        @JsonSubTypes.Type(value = SpeakersFeature.class, name = "speakers"),
        @JsonSubTypes.Type(value = ExhibitorsFeature.class, name = "exhibitors"),
        @JsonSubTypes.Type(value = SponsorsFeature.class, name = "sponsors"),
        @JsonSubTypes.Type(value = InteractiveMapFeature.class, name = "interactivemap"),
        @JsonSubTypes.Type(value = EventbriteFeature.class, name = "eventbrite")
})
public class Feature {
    // Every subtype has these, read from the same JSON object as its type.
    public String icon, title;
}
