/*
 * Carries the banned flag; the getter is ignored by JSON, so only the isBanned field is mapped.
 */
package com.brivivel.android.app.model.attendee;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class Attendee {
    public boolean isBanned;

    @JsonIgnore
    public boolean isBanned() {
        return isBanned;
    }
}
