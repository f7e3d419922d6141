/*
 * Sends like and reply analytics events: each report builds a two-field event and hands it to the
 * client, whose publish work runs on the io scheduler.
 */
package com.brivivel.android.app.keen;

import java.util.HashMap;
import java.util.Map;

import io.keen.client.java.JavaKeenClientBuilder;
import io.keen.client.java.KeenClient;
import io.keen.client.java.KeenProject;
import rx.Completable;
import rx.schedulers.Schedulers;

/**
 * Records the app's analytics events with Keen, sent from the io scheduler.
 */
public class KeenHelper {

    private final KeenClient mClient;

    public KeenHelper(String projectId, String writeKey, String baseUrl) {
        // Each publish command is wrapped in a Completable and subscribed on the io scheduler, so
        // the work runs there rather than on the calling thread.
        mClient = new JavaKeenClientBuilder()
                .withPublishExecutor(command -> Completable.fromAction(command::run).subscribeOn(Schedulers.io()).subscribe())
                .build();
        mClient.setBaseUrl(baseUrl);
        mClient.setDefaultProject(new KeenProject(projectId, writeKey, null));
    }

    public void reportLike(String itemId, String authorId) {
        report("like", itemId, authorId);
    }

    public void reportReply(String replyId, String targetAuthorId) {
        report("reply", replyId, targetAuthorId);
    }

    private void report(String collection, String itemId, String authorId) {
        Map<String, Object> event = new HashMap<>();
        event.put("item_id", itemId);
        // For replies, item_id holds the reply id and author_id holds the target author's id.
        event.put("author_id", authorId);
        mClient.addEventAsync(collection, event);
    }
}
