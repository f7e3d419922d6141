package com.brivivel.android.app.model.chat;

import com.brivivel.android.app.providers.ItemStreamer;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of chat messages; cursor points at the next page (null when none).
 */
public class ChatMessagesResponse implements ItemStreamer.Page<Message> {
    public List<Message> items;
    public String cursor;

    public static ChatMessagesResponse empty() {
        ChatMessagesResponse response = new ChatMessagesResponse();
        response.items = new ArrayList<>();
        return response;
    }

    @Override
    public List<Message> getItems() {
        return items;
    }

    @Override
    public String getCursor() {
        return cursor;
    }
}
