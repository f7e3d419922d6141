/*
 * A notification, given by its id and an event string.
 */
package com.brivivel.android.app.model.notifications;

public class Notification {
    public String id, event;

    public String getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }
}
