package com.brivivel.android.app.fragments.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Completes the profile's badge (single- or multi-event) or edits a badge, as mode says.
 */
@FragmentWithArgs
public class EventBadgeSettingsFragment extends BaseAppFragment {
    public static final String MODE_COMPLETE_PROFILE_SE = "complete_profile_se";
    public static final String MODE_COMPLETE_PROFILE_ME = "complete_profile_me";
    public static final String MODE_EDIT_BADGE_ME = "edit_badge_me";

    @Arg
    String mode;

    /** Prefills the completion; may be null. */
    @Arg(required = false)
    ProfileDataBundle bundle;

    @Arg(required = false)
    EventbriteAttendee attendee;

    @Arg(required = false)
    String badgeId;

    public static EventBadgeSettingsFragment newInstanceCompleteProfileSE(ProfileDataBundle bundle,
                                                                          EventbriteAttendee attendee) {
        return new EventBadgeSettingsFragmentBuilder(MODE_COMPLETE_PROFILE_SE)
                .bundle(bundle).attendee(attendee).build();
    }

    public static EventBadgeSettingsFragment newInstanceCompleteProfileME(ProfileDataBundle bundle,
                                                                          EventbriteAttendee attendee) {
        return new EventBadgeSettingsFragmentBuilder(MODE_COMPLETE_PROFILE_ME)
                .bundle(bundle).attendee(attendee).build();
    }

    public static EventBadgeSettingsFragment newInstanceEditBadgeME(String badgeId) {
        return new EventBadgeSettingsFragmentBuilder(MODE_EDIT_BADGE_ME).badgeId(badgeId).build();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String text;
        if (MODE_EDIT_BADGE_ME.equals(mode)) {
            text = getString(R.string.edit_badge, badgeId);
        } else {
            text = getString(R.string.complete_your_badge);
            if (bundle != null) text += "\n" + bundle.firstName + " " + bundle.lastName;
        }
        ((TextView) view.findViewById(R.id.text)).setText(text);
    }
}
