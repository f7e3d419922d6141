/*
 * Signup screen with a fixed text and no arguments; it sets no title, so the action bar keeps its
 * current one.
 */
package com.brivivel.android.app.fragments.profile;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * The signup screen, opened through SignupFragmentBuilder.
 */
@FragmentWithArgs
public class SignupFragment extends TextFragment {

    @Override
    protected CharSequence getContentText() {
        return getString(R.string.sign_up);
    }
}
