/*
 * The "schedule" feature: its days of sessions, plus settings whose timeZone string is kept as
 * given.
 */
package com.brivivel.android.app.model.features.guide;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.android.app.model.features.items.Day;

import java.util.List;

public class ScheduleFeature extends Feature {
    public List<Day> days;
    public Settings settings;

    public static class Settings {
        public String timeZone;
    }
}
