package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Clears a badge's conversation up to the message id attrs.version.
 */
public class ChatClearBriefcase extends Briefcase {
    public Attrs attrs;

    public static class Attrs {
        public String badgeId, version;
    }

    public ChatClearBriefcase() {
        type = "chat_clear";
    }

    @JsonIgnore
    public String getBadgeId() {
        return attrs.badgeId;
    }
}
