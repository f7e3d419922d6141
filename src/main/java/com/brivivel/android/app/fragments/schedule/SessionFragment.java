/*
 * Session screen that takes a required id and an optional session object; its text and its action
 * bar title are both read from initialSession's title, and id is not read here.
 */
package com.brivivel.android.app.fragments.schedule;

import android.content.Context;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.android.app.model.features.items.Session;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Shows the session's title.
 */
@FragmentWithArgs
public class SessionFragment extends TextFragment {

    @Arg
    String id;

    @Arg(required = false)
    Session initialSession;

    @Override
    protected CharSequence getContentText() {
        return initialSession.title;
    }

    @Override
    public String getTitle(Context context) {
        return initialSession.title;
    }
}
