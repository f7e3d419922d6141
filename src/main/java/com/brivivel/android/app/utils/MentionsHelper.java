package com.brivivel.android.app.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.model.timeline.attachment.Mention;

import java.util.List;

/**
 * Turns the mentions of a text into links to the attendees' profiles. This class holds no inner
 * class: its span is the top-level MentionsHelper$1, a name javac would give an anonymous one.
 */
public final class MentionsHelper {

    public static Spannable applyMentions(BaseAppActivity activity, CharSequence text, List<Mention> mentions) {
        SpannableString spannable = new SpannableString(text);
        for (Mention mention : mentions) {
            spannable.setSpan(new MentionsHelper$1(activity, mention, activity.getResources()),
                    mention.offset, mention.offset + mention.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
