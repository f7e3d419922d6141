/*
 * Wraps a text in a SpannableString and lays one MentionSpan over each mention's range, so each
 * range opens that attendee's profile when tapped.
 */
package com.brivivel.android.app.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.model.timeline.attachment.Mention;

import java.util.List;

/**
 * Turns the mentions of a text into links to the attendees' profiles, one MentionSpan each.
 */
public final class MentionsHelper {

    /**
     * An empty list returns an unlinked copy of the text; each range runs from offset to offset +
     * length, so offset 3 with length 5 covers characters 3 to 7.
     */
    public static Spannable applyMentions(BaseAppActivity activity, CharSequence text, List<Mention> mentions) {
        SpannableString spannable = new SpannableString(text);
        for (Mention mention : mentions) {
            spannable.setSpan(new MentionSpan(activity, mention, activity.getResources()),
                    mention.offset, mention.offset + mention.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
