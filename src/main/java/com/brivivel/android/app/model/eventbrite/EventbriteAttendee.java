package com.brivivel.android.app.model.eventbrite;

import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;

public class EventbriteAttendee implements Serializable {
    public static final String PREFS_KEY = "eventbrite_attendee";

    public String orderId, barcode, firstName, lastName, email;

    /**
     * The attendee stored as JSON under PREFS_KEY, or null when there is none or it can't be read.
     */
    public static EventbriteAttendee readFromPrefs(SharedPreferences prefs, ObjectMapper mapper) {
        String json = prefs.getString(PREFS_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return mapper.readValue(json, EventbriteAttendee.class);
        } catch (IOException e) {
            return null;
        }
    }
}
