/*
 * Three datasets share the same preferences, mapper and handler, and each has its own preferences
 * key: profile_me, attendee_me or badge_me. Each gets fresh data from one SocialProvider call.
 * Callers only subscribe to the three update streams. When stored values are emitted or fetched
 * again is left to ReactivePersistentDataset.
 */
package com.brivivel.android.app.providers;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.profile.Badge;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.providers.datasets.ReactivePersistentDataset;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func0;

/**
 * This user's profile, attendee and badge, each cached by a ReactivePersistentDataset (null: none).
 */
@AppStageScope
public class ReactiveDataFacade {

    private final Dataset<Profile> mProfile;
    private final Dataset<Attendee> mAttendee;
    private final Dataset<Badge> mBadge;

    @Inject
    public ReactiveDataFacade(@ForApplication SharedPreferences preferences, ObjectMapper mapper,
                              Handler handler, SocialProvider socialProvider) {
        mProfile = new Dataset<>("profile_me", Profile.class, preferences, mapper, handler, socialProvider::myProfile);
        mAttendee = new Dataset<>("attendee_me", Attendee.class, preferences, mapper, handler, socialProvider::attendeeMe);
        // The first badge of the list is taken as this user's; for example, items [b1, b2] gives
        // b1. A null list, null items or an empty list map to null.
        mBadge = new Dataset<>("badge_me", Badge.class, preferences, mapper, handler, () -> socialProvider.badgesList()
                .map(list -> list == null || list.items == null || list.items.isEmpty() ? null : list.items.get(0)));
    }

    public Observable<Profile> getProfileUpdates() {
        return mProfile.getUpdates();
    }

    public Observable<Attendee> getMyAttendeeUpdates() {
        return mAttendee.getUpdates();
    }

    public Observable<Badge> getMyBadgeUpdates() {
        return mBadge.getUpdates();
    }

    /**
     * Turns a no-argument fetch into a ReactivePersistentDataset, with Void as the action type, so
     * no action carries any data.
     */
    private static class Dataset<D> extends ReactivePersistentDataset<D, Void> {

        private final Func0<Observable<D>> mFetch;

        Dataset(String key, Class<D> type, SharedPreferences preferences, ObjectMapper mapper, Handler handler,
                Func0<Observable<D>> fetch) {
            // constructType turns the plain class into the JavaType that the base class
            // constructor takes.
            super(key, preferences, mapper.getTypeFactory().constructType(type), mapper, handler);
            mFetch = fetch;
        }

        @Override
        protected Observable<D> fetchData(D currentData, Void action) {
            // The current data and the action are both ignored, so every fetch is the same call.
            return mFetch.call();
        }
    }
}
