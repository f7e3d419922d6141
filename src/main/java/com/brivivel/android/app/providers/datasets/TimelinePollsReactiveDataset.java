/*
 * Persists the timeline quick-poll list under POLLS_KEY and refreshes it from
 * SocialProvider.pollsForTimeline, writing results on the main-thread handler. The stored list is
 * decoded as an ArrayList of QuickPollTimeLineItem.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.providers.SocialProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;

public class TimelinePollsReactiveDataset extends ReactivePersistentDataset<List<QuickPollTimeLineItem>, Void> {

    public static final String POLLS_KEY = "timeline_polls_data";
    private final SocialProvider mSocialProvider;

    @Inject
    public TimelinePollsReactiveDataset(SharedPreferences sharedPreferences,
                                        ObjectMapper mapper,
                                        Handler mainThreadHandler,
                                        SocialProvider socialProvider) {
        super(POLLS_KEY,
                sharedPreferences,
                mapper.getTypeFactory().constructCollectionType(ArrayList.class, QuickPollTimeLineItem.class),
                mapper,
                mainThreadHandler);
        this.mSocialProvider = socialProvider;
    }

    @Override
    protected Observable<List<QuickPollTimeLineItem>> fetchData(List<QuickPollTimeLineItem> currentData, Void nothing) {
        // The current list and the action are ignored; each response's items replace the stored
        // list entirely.
        return mSocialProvider.pollsForTimeline().map(response -> response.items);
    }


}
