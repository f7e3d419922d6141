/*
 * Keeps the chat message list persisted under a fixed preferences key and refreshes it through an
 * ItemStreamer that pages socialProvider.chatFetch by cursor. The base dataset calls fetchData
 * with the current list and a LoadAction, which update(before, after, limit) builds.
 * getConversationUpdates derives a per-badge view of the stored list and hides messages cleared by
 * chat-clear briefcases.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.model.briefcase.ChatClearBriefcase;
import com.brivivel.android.app.model.chat.ChatMessagesResponse;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.ItemStreamer;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.internal.util.UtilityFunctions;

@AppStageScope
public class ChatReactiveDataset extends ReactivePersistentDataset<List<Message>, ItemStreamer.LoadAction> {
    private static final String KEY_CHAT = "chat_4";

    private final ItemStreamer<Message, ChatMessagesResponse> mItemStreamer;

    @Inject
    public ChatReactiveDataset(@ForApplication SharedPreferences sp,
                               ObjectMapper objectMapper,
                               Handler handler,
                               final SocialProvider socialProvider) {
        // The type is built as ArrayList<Message> so the base class can turn the stored JSON back
        // into a message list.
        super(KEY_CHAT,
                sp,
                objectMapper.getTypeFactory().constructCollectionType(ArrayList.class, Message.class),
                objectMapper,
                handler);

        // The cursor is cast to String for chatFetch. A JsonRpcException becomes an empty
        // response, so that load ends with no new messages, while any other error still reaches
        // the subscriber.
        mItemStreamer = ItemStreamer.<Message, ChatMessagesResponse>createStreamer(cursor -> socialProvider.chatFetch((String) cursor)
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof JsonRpcException) {
                        return Observable.just(ChatMessagesResponse.empty());
                    } else {
                        return Observable.error(throwable);
                    }
                }));
    }

    @Override
    protected Observable<List<Message>> fetchData(List<Message> currentValue, ItemStreamer.LoadAction action) {
        return mItemStreamer.applyAction(currentValue, action);
    }

    public Observable<List<Message>> getConversationUpdates(BriefcaseHelper briefcaseHelper, final String badgeId) {
        // Emits a new list whenever the briefcases or the messages change. The clear version is
        // the last matching ChatClearBriefcase's version, or "0" when there is none. Only messages
        // from or to the badge whose id sorts after that string are kept: with version "m5", id
        // "m7" stays and "m3" is hidden. The combiner returns an Observable, which the final
        // flatMap unwraps into the list.
        return Observable.combineLatest(
                briefcaseHelper.getBriefcaseObservable()
                        .flatMap(briefcaseList ->
                                Observable.from(briefcaseList)
                                .ofType(ChatClearBriefcase.class)
                                .filter(b -> b.getBadgeId().equals(badgeId))
                                .map(b -> b.attrs.version)
                                .lastOrDefault("0")
                        ),
                getUpdates()
                        .map(messagesList -> Observable.from(messagesList)
                        .filter(m -> m.entry.fromBadge.id.equals(badgeId) || m.entry.toBadge.id.equals(badgeId))),
                (lastClearVersion, messages) -> messages
                        .filter(m -> lastClearVersion.compareTo(m.id) < 0)
                        .toList())
                .flatMap(UtilityFunctions.identity());
    }

    public Observable<List<Message>> update(String before, String after, int limit) {
        return update(new ItemStreamer.LoadAction(before, after, limit));
    }
}
