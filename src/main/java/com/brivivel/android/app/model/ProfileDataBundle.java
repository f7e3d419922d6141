/*
 * Holds a name and email copied from an EventbriteAttendee; it is Serializable so it can travel as
 * a fragment argument, such as EventBadgeSettingsFragment's bundle.
 */
package com.brivivel.android.app.model;

import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;

import java.io.Serializable;

/**
 * Prefills the profile completion screen.
 */
public class ProfileDataBundle implements Serializable {
    public String firstName, lastName, email;

    public static ProfileDataBundle fromEventbriteAttendee(EventbriteAttendee attendee) {
        ProfileDataBundle bundle = new ProfileDataBundle();
        bundle.firstName = attendee.firstName;
        bundle.lastName = attendee.lastName;
        bundle.email = attendee.email;
        return bundle;
    }
}
