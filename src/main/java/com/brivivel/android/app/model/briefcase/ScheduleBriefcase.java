/*
 * A briefcase whose type is "schedule"; it ties an event and a session to a reminder value.
 */
package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A session in the user's schedule; attrs.reminder is the reminder setting (0: none).
 */
public class ScheduleBriefcase extends Briefcase {
    public Attrs attrs;

    public static class Attrs {
        public String event, session;
        public int reminder;
    }

    public ScheduleBriefcase() {
        type = "schedule";
    }

    @JsonIgnore
    public String getEvent() {
        return attrs.event;
    }

    @JsonIgnore
    public String getItemId() {
        return attrs.session;
    }

    @JsonIgnore
    public boolean isBriefcaseHidden() {
        return hidden.status;
    }
}
