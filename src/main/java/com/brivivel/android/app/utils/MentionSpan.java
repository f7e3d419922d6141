/*
 * Marks one mention's range of text as a link. A click builds an attendee profile fragment for the
 * mention's id and hands it to the activity's switchContent. Drawing paints the range in the app's
 * blue, with no underline. MentionsHelper creates one span per mention, passing the activity's own
 * resources.
 */
package com.brivivel.android.app.utils;

import android.content.res.Resources;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.profiles.AttendeeProfileFragmentBuilder;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.confz9c0r4.R;

/**
 * Clickable span for a single mention. Tapping it opens the profile of the attendee with
 * mention.id.
 */
final class MentionSpan extends ClickableSpan {
    final BaseAppActivity activity;
    final Mention mention;
    final Resources resources;

    MentionSpan(BaseAppActivity activity, Mention mention, Resources resources) {
        this.activity = activity;
        this.mention = mention;
        this.resources = resources;
    }

    @Override
    public void onClick(View view) {
        activity.switchContent(new AttendeeProfileFragmentBuilder(mention.id).build());
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // The base ClickableSpan's styling is not called, so this colour and the line below are
        // the only styling the range gets.
        textPaint.setColor(resources.getColor(R.color.brivivel_blue));
        textPaint.setUnderlineText(false);
    }
}
