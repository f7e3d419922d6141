package com.brivivel.android.app.model.timeline.attachment;

/**
 * A mention of an attendee (id) in a text: it starts at offset and runs length chars.
 */
public class Mention extends Attachment {
    public String id;
    public int offset, length;
}
