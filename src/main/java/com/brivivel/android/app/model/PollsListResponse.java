/*
 * Holds a list of quick poll timeline items under the JSON property items.
 */
package com.brivivel.android.app.model;

import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;

import java.util.List;

public class PollsListResponse {
    public List<QuickPollTimeLineItem> items;
}
