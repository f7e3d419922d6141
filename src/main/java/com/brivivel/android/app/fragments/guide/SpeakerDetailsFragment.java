/*
 * Detail screen for one speaker passed as an argument; the speaker's name serves as both the shown
 * text and the action bar title.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.android.app.model.features.items.Speaker;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Shows the speaker's name.
 */
@FragmentWithArgs
public class SpeakerDetailsFragment extends TextFragment {

    @Arg
    Speaker speaker;

    public static SpeakerDetailsFragment newInstance(Speaker speaker) {
        // The builder puts the speaker into the arguments, so it survives recreation and is read
        // back into the field in onCreate.
        return new SpeakerDetailsFragmentBuilder(speaker).build();
    }

    @Override
    protected CharSequence getContentText() {
        return speaker.name;
    }

    @Override
    public String getTitle(Context context) {
        return speaker.name;
    }
}
