package com.brivivel.android.app.model.briefcase;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A user's saved item, typed by its JSON property "type"; types without a subclass read as a
 * plain Briefcase. type is a real field (each subclass sets its own) so that it is written even
 * when a list of briefcases is serialized without its element type. rev is empty until the server
 * has acknowledged the briefcase.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = Briefcase.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = FollowBriefcase.class, name = "follow"),
        @JsonSubTypes.Type(value = ScheduleBriefcase.class, name = "schedule"),
        @JsonSubTypes.Type(value = NotificationClearBriefcase.class, name = "notification_clear"),
        @JsonSubTypes.Type(value = ChatClearBriefcase.class, name = "chat_clear")
})
public class Briefcase {
    public String type;
    public String id;
    public String rev = "";
    public long timestamp;
    public Hidden hidden = new Hidden();

    public static class Hidden {
        public boolean status;
    }
}
