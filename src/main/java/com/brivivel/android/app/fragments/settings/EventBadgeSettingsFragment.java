/*
 * Badge settings screen whose behaviour depends on a mode string argument: the two profile
 * completion modes, single-event and multi-event, share one text, while badge editing shows the
 * badge id. Each factory method sets the mode together with the arguments that mode uses.
 */
package com.brivivel.android.app.fragments.settings;

import com.brivivel.android.app.fragments.base.TextFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.confz9c0r4.R;
import com.hannesdorfmann.fragmentargs.annotation.Arg;
import com.hannesdorfmann.fragmentargs.annotation.FragmentWithArgs;

/**
 * Completes the profile's badge (single- or multi-event) or edits a badge, as mode says.
 */
@FragmentWithArgs
public class EventBadgeSettingsFragment extends TextFragment {
    /**
     * Mode values are stored in the arguments and compared with equals, so only these exact
     * strings count.
     */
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

    /**
     * Edit mode carries only badgeId; bundle and attendee stay unset.
     */
    public static EventBadgeSettingsFragment newInstanceEditBadgeME(String badgeId) {
        return new EventBadgeSettingsFragmentBuilder(MODE_EDIT_BADGE_ME).badgeId(badgeId).build();
    }

    @Override
    protected CharSequence getContentText() {
        // Any mode other than edit, including an unknown one, falls through to the completion
        // text.
        if (MODE_EDIT_BADGE_ME.equals(mode)) return getString(R.string.edit_badge, badgeId);
        String text = getString(R.string.complete_your_badge);
        // With a bundle, a second line holds the first and last name: firstName Ana and lastName
        // Li give the text, a newline, then Ana Li.
        return bundle != null ? text + "\n" + bundle.firstName + " " + bundle.lastName : text;
    }
}
