/*
 * Detail screen for one exhibitor passed as an argument; the exhibitor's name serves as both the
 * shown text and the action bar title.
 */
package com.brivivel.android.app.fragments.guide;

import android.content.Context;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.android.app.model.features.items.Exhibitor;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Shows the exhibitor's name.
 */
@FragmentWithArgs
public class ExhibitorDetailsFragment extends TextFragment {

    @Arg
    Exhibitor exhibitor;

    public static ExhibitorDetailsFragment newInstance(Exhibitor exhibitor) {
        // The builder puts the exhibitor into the arguments, so it survives recreation and is read
        // back into the field in onCreate.
        return new ExhibitorDetailsFragmentBuilder(exhibitor).build();
    }

    @Override
    protected CharSequence getContentText() {
        return exhibitor.name;
    }

    @Override
    public String getTitle(Context context) {
        return exhibitor.name;
    }
}
