/*
 * Gates user actions behind having a profile and an attendee record, and picks the screen a user
 * must go through to get them. loginedAction reads the current attendee once: an existing,
 * unbanned attendee runs the action, a banned one gets a notice dialog, and a missing one gets a
 * fragment from loginOrCompleteProfileFragment, offered through a confirmation dialog. That choice
 * depends on whether a profile exists, on the single-event flag and, for single events, on whether
 * the application config enables Eventbrite and a stored Eventbrite attendee carries an order id
 * or barcode. Collaborators are injected once and shared by every call.
 */
package com.brivivel.android.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Pair;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.fragments.base.BaseAppFragment;
import com.brivivel.android.app.fragments.eventbrite.EventbriteLoginFragment;
import com.brivivel.android.app.fragments.profile.SignupFragmentBuilder;
import com.brivivel.android.app.fragments.settings.EventBadgeSettingsFragment;
import com.brivivel.android.app.model.ProfileDataBundle;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.confz9c0r4.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

public class FlowUtils {

    final ReactiveDataFacade dataFacade;
    final HoustonProvider houstonProvider;
    /**
     * Selects the single-event branch of loginOrCompleteProfileFragment.
     */
    final boolean isSingle;
    /**
     * Passed to the Eventbrite login fragment.
     */
    final String eventId;
    /**
     * Read together with objectMapper to restore the stored Eventbrite attendee.
     */
    final SharedPreferences sharedPreferences;
    final ObjectMapper objectMapper;

    @Inject
    public FlowUtils(ReactiveDataFacade dataFacade, HoustonProvider houstonProvider,
                     @IsSingle boolean isSingle, @EventId String eventId,
                     @ForApplication SharedPreferences sharedPreferences,
                     ObjectMapper objectMapper) {
        this.dataFacade = dataFacade;
        this.houstonProvider = houstonProvider;
        this.isSingle = isSingle;
        this.eventId = eventId;
        this.sharedPreferences = sharedPreferences;
        this.objectMapper = objectMapper;
    }

    public Subscription loginedAction(Action0 action, BaseAppActivity activity) {
        // Wraps an action that takes no attendee so it can use the same flow.
        return loginedAction(attendee -> action.call(), activity);
    }

    /**
     * action runs only for an existing attendee who is not banned. A null attendee is paired with
     * the login or profile fragment, so the subscriber can tell the two cases apart. Errors are
     * reported to the user on activity.
     */
    public Subscription loginedAction(Action1<Attendee> action, BaseAppActivity activity) {
        // first() takes only the current attendee, so later updates never rerun the action.
        // Results move to the main thread because dialogs and switching fragments touch the UI.
        // The returned Subscription lets the caller cancel a pending flow.
        return dataFacade.getMyAttendeeUpdates()
                .first()
                .flatMap(attendee -> attendee != null
                        ? Observable.just(Pair.create(attendee, (BaseAppFragment) null))
                        : loginOrCompleteProfileFragment().map(fragment -> Pair.create((Attendee) null, fragment)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    Attendee attendee = pair.first;
                    // Checked before the null test, so a banned attendee always gets the dialog
                    // and never the action.
                    boolean isBanned = attendee != null && attendee.isBanned();
                    BaseAppFragment backgroundFragment = pair.second;
                    if (!isBanned && backgroundFragment == null && attendee != null) {
                        action.call(attendee);
                    } else if (isBanned) {
                        showBannedDialog(activity);
                    } else {
                        // Reached only when the attendee is null, so backgroundFragment is the one
                        // chosen by loginOrCompleteProfileFragment.
                        showCreateProfileFragment(backgroundFragment, activity);
                    }
                }, e -> Utils.userError(activity, e, "Error", "login flow error"));
    }

    /**
     * OK replaces the activity's content with backgroundFragment; Cancel only closes the dialog.
     */
    public static void showCreateProfileFragment(final BaseAppFragment backgroundFragment,
                                                 final BaseAppActivity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.create_profile_or_login)
                .setMessage(R.string.create_profile_info_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        activity.switchContent(backgroundFragment)
                )
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Takes a plain Context, so callers need not be a BaseAppActivity.
     */
    public static void showBannedDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.profile_restricted)
                .setMessage(R.string.profile_restricted_info_message)
                .setNeutralButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    public Observable<? extends BaseAppFragment> loginOrCompleteProfileFragment() {
        return loginOrCompleteProfileFragment(null);
    }

    public Observable<? extends BaseAppFragment> loginOrCompleteProfileFragment(
            ProfileDataBundle bundle) {
        // Only the first profile value is used. No profile leads to signup. A profile with
        // isSingle true goes to Eventbrite login or a complete-profile form. A profile in the
        // multi-event case goes to a badge form.
        return dataFacade.getProfileUpdates()
                .first()
                .flatMap(profile -> profile == null ? Observable.just(new SignupFragmentBuilder().build())
                        : isSingle
                        ? houstonProvider.getApplicationConfig()
                            .first()
                            .map(config -> {
                                BaseAppFragment fragment;
                                if (config.data.hasEventbrite()) {
                                    final EventbriteAttendee attendee = EventbriteAttendee.readFromPrefs(
                                            sharedPreferences,
                                            objectMapper);
                                    // Either an order id or a barcode is enough to count as an
                                    // Eventbrite login; otherwise the user is sent to Eventbrite
                                    // login for eventId.
                                    if (attendee == null
                                            || (attendee.orderId == null && attendee.barcode == null)) {
                                        fragment = EventbriteLoginFragment.newInstance(eventId);
                                    } else {
                                        // Prefills the profile form from the stored Eventbrite
                                        // attendee.
                                        fragment = EventBadgeSettingsFragment.newInstanceCompleteProfileSE(
                                                ProfileDataBundle.fromEventbriteAttendee(attendee),
                                                attendee);
                                    }
                                } else {
                                    fragment = bundle != null ? EventBadgeSettingsFragment.newInstanceCompleteProfileSE(bundle, null)
                                            : EventBadgeSettingsFragment.newInstanceCompleteProfileSE(null, null);
                                }
                                return fragment;
                            })
                        : dataFacade.getMyBadgeUpdates()
                            .first()
                            .map(badge -> badge == null ? EventBadgeSettingsFragment.newInstanceCompleteProfileME(bundle, null)
                                    : EventBadgeSettingsFragment.newInstanceEditBadgeME(badge.id)));
    }

    /**
     * Emits true when the profile is banned. Otherwise it emits the attendee's flag, and the
     * attendee is queried only in that case. first() ends after one value, and any error in the
     * chain yields false.
     */
    public Observable<Boolean> isBanned() {
        return dataFacade.getProfileUpdates()
                .flatMap(profile -> profile.isBanned ? Observable.just(true)
                    : dataFacade.getMyAttendeeUpdates()
                        .map(attendee -> attendee.isBanned))
                .onErrorReturn(e -> false)
                .first();
    }
}
