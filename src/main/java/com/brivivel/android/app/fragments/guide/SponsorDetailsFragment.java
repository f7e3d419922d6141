/*
 * Detail screen for one sponsor passed as an argument; the sponsor's name serves as both the shown
 * text and the action bar title.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.android.app.model.features.items.Sponsor;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Shows the sponsor's name.
 */
@FragmentWithArgs
public class SponsorDetailsFragment extends TextFragment {

    @Arg
    Sponsor sponsor;

    public static SponsorDetailsFragment newInstance(Sponsor sponsor) {
        // The builder puts the sponsor into the arguments, so it survives recreation and is read
        // back into the field in onCreate.
        return new SponsorDetailsFragmentBuilder(sponsor).build();
    }

    @Override
    protected CharSequence getContentText() {
        return sponsor.name;
    }

    @Override
    public String getTitle(Context context) {
        return sponsor.name;
    }
}
