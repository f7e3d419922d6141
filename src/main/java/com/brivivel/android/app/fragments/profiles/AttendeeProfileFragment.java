/*
 * Profile screen for one attendee id, created through its generated builder, which requires
 * attendeeId; the text is attendee_profile formatted with that id.
 */
package com.brivivel.android.app.fragments.profiles;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * An attendee's profile screen.
 */
@FragmentWithArgs
public class AttendeeProfileFragment extends TextFragment {

    @Arg
    String attendeeId;

    @Override
    protected CharSequence getContentText() {
        return getString(R.string.attendee_profile, attendeeId);
    }
}
