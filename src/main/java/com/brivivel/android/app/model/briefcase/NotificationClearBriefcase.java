/*
 * A briefcase whose type is "notification_clear"; its attrs name the event and the notification to
 * clear. The no-argument constructor only sets the type, and the other one builds a new local
 * instance from it.
 */
package com.brivivel.android.app.model.briefcase;

import java.util.UUID;

public class NotificationClearBriefcase extends Briefcase {
    public Attrs attrs;

    public static class Attrs {
        public String event, notificationId;
    }

    public NotificationClearBriefcase() {
        type = "notification_clear";
    }

    /**
     * A new local briefcase: a random id, stamped now, no revision yet.
     */
    public NotificationClearBriefcase(String event, String notificationId) {
        // this() runs first so that type is set before the id, timestamp and attrs are filled in.
        this();
        id = UUID.randomUUID().toString();
        timestamp = System.currentTimeMillis();
        attrs = new Attrs();
        attrs.event = event;
        attrs.notificationId = notificationId;
    }
}
