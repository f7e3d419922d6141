/*
 * A chat message: its id and the badges it goes from and to.
 */
package com.brivivel.android.app.model.chat;

import com.brivivel.android.app.model.profile.Badge;

public class Message {
    public String id;
    public Entry entry;

    public static class Entry {
        public Badge fromBadge, toBadge;
    }
}
