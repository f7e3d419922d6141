/*
 * An immutable pair: the verification status string and the attendee that goes with it, both set
 * once.
 */
package com.brivivel.android.app.model.eventbrite;

public class EventbriteVerifyResponse {
    public final String status;
    public final EventbriteAttendee attendee;

    public EventbriteVerifyResponse(String status, EventbriteAttendee attendee) {
        this.status = status;
        this.attendee = attendee;
    }
}
