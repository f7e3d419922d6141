/*
 * Login screen whose text is the eventbrite_login string formatted with one event id, passed as a
 * fragment argument.
 */
package com.brivivel.android.app.fragments.eventbrite;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * The Eventbrite login screen for an event.
 */
@FragmentWithArgs
public class EventbriteLoginFragment extends TextFragment {

    @Arg
    String eventId;

    public static EventbriteLoginFragment newInstance(String eventId) {
        // The generated builder stores eventId in the arguments, and BaseAppFragment.onCreate
        // copies it back into the field.
        return new EventbriteLoginFragmentBuilder(eventId).build();
    }

    @Override
    protected CharSequence getContentText() {
        return getString(R.string.eventbrite_login, eventId);
    }
}
