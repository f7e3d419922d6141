package com.brivivel.android.app.fragments.eventbrite;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * The Eventbrite login screen for an event.
 */
@FragmentWithArgs
public class EventbriteLoginFragment extends BaseAppFragment {

    @Arg
    String eventId;

    public static EventbriteLoginFragment newInstance(String eventId) {
        return new EventbriteLoginFragmentBuilder(eventId).build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.text)).setText(getString(R.string.eventbrite_login, eventId));
    }
}
