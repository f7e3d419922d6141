/*
 * Exposes the server's RPC methods as Observables, each sent through mRpcClient with the api key
 * and a signature key of "app." plus the app id. Most calls go through registeredRequest, which
 * adds the default event key, or through registeredEventRequest with an explicit key; both first
 * wait for a device id from deviceIDObservable. The device id is read from shared preferences or,
 * if none is stored, obtained from device.register and saved, then kept in memory; concurrent
 * first subscribers share one lookup. Eventbrite verify replies are decoded by
 * eventbriteMapTransformer, and the two inTransaction overloads bracket calls with beginBatch and
 * commitBatch.
 */
package com.brivivel.android.app.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ApiKey;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.model.PollsListResponse;
import com.brivivel.android.app.model.Rating;
import com.brivivel.android.app.model.SocialNetwork;
import com.brivivel.android.app.model.ads.AdsListResponse;
import com.brivivel.android.app.model.attendee.Attendee;
import com.brivivel.android.app.model.attendee.AttendeeActivityItemsResponse;
import com.brivivel.android.app.model.attendee.AttendeeListResponse;
import com.brivivel.android.app.model.briefcase.Briefcase;
import com.brivivel.android.app.model.briefcase.BriefcaseListResponse;
import com.brivivel.android.app.model.chat.ChatMessagesResponse;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.eventbrite.EventbriteVerifyResponse;
import com.brivivel.android.app.model.events.EventResponse;
import com.brivivel.android.app.model.notifications.NotificationListResponse;
import com.brivivel.android.app.model.profile.BadgeAttributes;
import com.brivivel.android.app.model.profile.BadgeListResponse;
import com.brivivel.android.app.model.profile.LoginResponse;
import com.brivivel.android.app.model.profile.Profile;
import com.brivivel.android.app.model.profile.tags.BadgeTagsListResponse;
import com.brivivel.android.app.model.timeline.TimeLineResponse;
import com.brivivel.android.app.model.timeline.TimelineDetails;
import com.brivivel.android.app.model.timeline.attachment.Attachment;
import com.brivivel.android.app.rpc.RpcApiClient;
import com.brivivel.android.app.rpc.RpcRequest;
import com.brivivel.android.app.utils.rx.RxUtils;
import com.brivivel.confz9c0r4.R;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.android.gms.iid.InstanceID;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func0;

import timber.log.Timber;

/**
 * Encapsulates all social network methods
 */
@AppStageScope
public class SocialProvider {

    /**
     * Shared-preferences key under which the registered device id is stored and later read back by
     * deviceIDObservable.
     */
    public static final String DEVICE_ID = "deviceId";

    /**
     * Field-injected, so it is set after the constructor; it is only read by registerDevice, which
     * runs when deviceIDObservable is first subscribed and finds no stored id.
     */
    @Inject
    Context context;

    /**
     * Used only by like and replyTo, which report to it after the server replies.
     */
    @Inject
    KeenHelper keenHelper;
    /**
     * Used only by eventbriteMapTransformer to turn the second element of a verify reply into an
     * EventbriteAttendee.
     */
    @Inject
    ObjectMapper objectMapper;

    /**
     * Sent with every call, including device.register, which has no device id yet.
     */
    private final String mApiKey;
    /**
     * Built once in the constructor; for example an app id of "x" gives "app.x".
     */
    private final String signatureKey;
    /**
     * Default event key for registeredRequest; in single builds it is "s_" plus the api key,
     * otherwise the injected event id.
     */
    private final String mEventKey;
    /**
     * Lazy source of the device id: each subscriber receives exactly one id and then completion,
     * or an error if the lookup fails.
     */
    private final Observable<String> deviceIDObservable;
    /**
     * Same instance as the constructor's sharedPreferences parameter, which the device-id lambdas
     * capture directly.
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * Every request in this class, including batching, goes through this client.
     */
    final RpcApiClient mRpcClient;

    /**
     * Only stores values and builds deviceIDObservable; nothing touches preferences or the network
     * until something subscribes.
     */
    @Inject
    public SocialProvider(@AppId String appId,
                          @ApiKey String apiKey,
                          @EventId String eventId,
                          RpcApiClient client,
                          @IsSingle boolean buildIsSingle,
                          @ForApplication SharedPreferences sharedPreferences) {
        mApiKey = apiKey;
        mSharedPreferences = sharedPreferences;
        mRpcClient = client;

        // Computed here rather than per call, so every request carries the same key.
        signatureKey = "app." + appId;
        //if single app - use api key as event kay
        mEventKey = buildIsSingle ? "s_" + apiKey : eventId;

        // Guards autoDeviceId and observ so that checking for a cached id and creating the shared
        // lookup happen as one step, even when several subscribers arrive at once.
        final Object lock = new Object();
        // Holds the id once a lookup has emitted it; after that each new subscriber is answered at
        // once without reading preferences.
        final AtomicReference<String> autoDeviceId = new AtomicReference<>();
        // Holds the lookup that is still running, so concurrent subscribers share one preferences
        // read and at most one device.register call. It is cleared when that lookup ends, so after
        // a failure the next subscriber starts a fresh attempt.
        final AtomicReference<Observable<String>> observ = new AtomicReference<>();
        // Runs for every subscription, and every branch below is taken while holding lock.
        deviceIDObservable = Observable.create(subscriber -> {
            synchronized (lock) {
                String cached = autoDeviceId.get();
                // Fast path once an id is known: emit it and complete without touching the shared
                // lookup.
                if (cached != null) {
                    subscriber.onNext(cached);
                    subscriber.onCompleted();
                } else {
                    Observable<String> observable = observ.get();
                    // No lookup is running, so this subscriber creates one that later subscribers
                    // will join.
                    if (observable == null) {
                        // Reads the stored id through RxUtils.async; a missing key gives null,
                        // which selects registration below.
                        observable = RxUtils.async(() -> sharedPreferences.getString(DEVICE_ID, null))
                                .flatMap(s -> {
                                    Observable<String> deviceId;
                                    // A null value means no id was ever saved, so the device must
                                    // register with the server first.
                                    if (s == null) {
                                        Log.d("social provider", "registering device");
                                        deviceId = registerDevice()
                                                .doOnNext(registeredId -> {
                                                    Log.d("social provider", "device id registered = " + registeredId);
                                                    // commit() writes synchronously, so the id is on
                                                    // disk before it goes downstream; its boolean result
                                                    // is ignored. The same id is also set as the
                                                    // Crashlytics user identifier.
                                                    sharedPreferences.edit().putString(DEVICE_ID, registeredId).commit();
                                                    Crashlytics.setUserIdentifier(registeredId);
                                                });
                                    } else {
                                        // A stored id is reused as is, so device.register runs
                                        // only on a first launch or after the key is cleared.
                                        Log.d("social provider", "device id readed from prefs = " + s);
                                        deviceId = Observable.just(s);
                                    }
                                    return deviceId;
                                })
                                .doOnNext(s -> {
                                    // Written under lock so the fast path above sees it. Java
                                    // locks are reentrant, so this does not block when the value
                                    // is emitted on the thread that already holds lock.
                                    synchronized (lock) {
                                        autoDeviceId.set(s);
                                    }
                                })
                                .doAfterTerminate(() -> {
                                    // Runs after completion or error. After success autoDeviceId
                                    // already serves new subscribers; after an error, clearing
                                    // this lets the next subscriber retry instead of replaying the
                                    // cached failure.
                                    synchronized (lock) {
                                        observ.set(null);
                                    }
                                })
                                .cache();
                        // Published before subscribing, so any subscriber arriving during the
                        // lookup joins this cached Observable rather than starting another.
                        observ.set(observable);
                    }
                    // Wraps the downstream subscriber and forwards the cached lookup's signals to
                    // it.
                    observable.unsafeSubscribe(new Subscriber<String>(subscriber, false) {
                        @Override
                        public void onCompleted() {
                            //if not completed via onNext
                            if (!isUnsubscribed()) {
                                subscriber.onCompleted();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            subscriber.onError(e);
                        }

                        @Override
                        public void onNext(String s) {
                            // Completes right after the single id, so downstream operators such as
                            // flatMap in registeredEventRequest see a finished one-item source.
                            subscriber.onNext(s);
                            subscriber.onCompleted();
                        }
                    });
                }
            }
        });

    }

    /**
     * Asks the server for a new device id. The call carries no event key and no device id, because
     * no id exists yet.
     */
    private Observable<String> registerDevice() {
        InstanceID instanceID = InstanceID.getInstance(context);
        String instanceId = instanceID.getId();
        Timber.d("instance id = %s", instanceId);

        // TextUtils.isEmpty treats null and "" alike; in either case the request has three
        // parameters, otherwise the instance id is added as a fourth.
        if (TextUtils.isEmpty(instanceId)) {
            return mRpcClient.call(new RpcRequest("device.register", Arrays.asList("android", "1", "1")),
                    mApiKey, null, null, String.class, signatureKey);
        } else {
            return mRpcClient.call(new RpcRequest("device.register", Arrays.asList("android", "1", "1", instanceId)),
                    mApiKey, null, null, String.class, signatureKey);
        }

    }

    /**
     * Every subscription first waits for deviceIDObservable, then sends the request with that id
     * and the given event key. Only the first lookup can trigger registration, because later ones
     * use the cached id.
     */
    private <T> Observable<T> registeredEventRequest(RpcRequest req,
                                                     String eventKey,
                                                     Class<T> responseClass) {

        return deviceIDObservable
                .flatMap(deviceId -> mRpcClient.call(req, mApiKey, normalizeEventId(eventKey), deviceId,
                        responseClass, signatureKey));
    }

    /**
     * Same as registeredEventRequest, but with the default event key computed in the constructor.
     */
    private <T> Observable<T> registeredRequest(RpcRequest req,
                                                Class<T> responseClass) {
        return registeredEventRequest(req, mEventKey, responseClass);
    }

    /**
     * Passes "gcm" as the first parameter and the given id as the second.
     */
    public Observable<String> deviceSubscribe(String gcmId) {
        return registeredRequest(new RpcRequest("device.subscribe", "gcm", gcmId),
                String.class);
    }

    public Observable<EventResponse> eventList() {
        return registeredRequest(new RpcRequest("event.list"),EventResponse.class);
    }

    /**
     * Passes the SocialNetwork value itself as a parameter, while profileConnect and
     * profileDisconnect pass social.toString().
     */
    public Observable<LoginResponse> login(SocialNetwork social,
                                           String accessToken) {
        return registeredRequest(new RpcRequest("device.login", social, accessToken),
                LoginResponse.class);
    }

    /**
     * Password login uses the fixed provider string "brivivel" in place of a social network.
     */
    public Observable<LoginResponse> login(String username, String password) {
        return registeredRequest(new RpcRequest("device.loginIntoProfile", "brivivel", username, password),
                LoginResponse.class);
    }

    /**
     * Same parameter shape as the password login, but calls device.createProfile.
     */
    public Observable<LoginResponse> register(String username, String password) {
        return registeredRequest(new RpcRequest("device.createProfile", "brivivel", username, password),
                LoginResponse.class);
    }

    /**
     * The network is sent as its toString() text next to the access token.
     */
    public Observable<String> profileConnect(SocialNetwork social, String accessToken) {
        return registeredRequest(new RpcRequest("profile.connect", social.toString(), accessToken),
                String.class);
    }

    public Observable<String> profileConnect(String username, String password) {
        return registeredRequest(new RpcRequest("profile.connect", "brivivel", username, password),
                String.class);
    }

    public Observable<String> profileDisconnect(SocialNetwork social, String accessToken) {
        return registeredRequest(new RpcRequest("profile.disconnect", social.toString(), accessToken),
                String.class);
    }

    /**
     * Overloads differ only in the value's type, boolean here and String below; both call
     * profile.settings.
     */
    public Observable<String> profileSettings(String key, boolean value) {
        return registeredRequest(new RpcRequest("profile.settings", key, value), String.class);
    }

    public Observable<String> profileSettings(String key, String value) {
        return registeredRequest(new RpcRequest("profile.settings", key, value), String.class);
    }

    /**
     * Sets a key on one badge, identified by badgeId, rather than on the profile.
     */
    public Observable<String> badgeSettings(String badgeId, String key, boolean value) {
        return registeredRequest(new RpcRequest("badge.settings", badgeId, key, value), String.class);
    }

    public Observable<String> logout() {
        return registeredRequest(new RpcRequest("device.logout"), String.class);
    }

    public Observable<Profile> myProfile() {
        return registeredRequest(new RpcRequest("profile.me"), Profile.class);
    }

    public Observable<BadgeListResponse> badgesList() {
        return registeredRequest(new RpcRequest("badge.list"), BadgeListResponse.class);
    }

    /**
     * The reply is decoded as a String array.
     */
    public Observable<String[]> badgeCreate(BadgeAttributes badgeAttrs) {
        return registeredRequest(new RpcRequest("badge.new", badgeAttrs), String[].class);
    }

    public Observable<String[]> badgeSave(String badgeId, String profileId, BadgeAttributes badgeAttrs) {
        return registeredRequest(new RpcRequest("badge.save", badgeId, profileId, badgeAttrs), String[].class);
    }

    /**
     * Sends a null event key instead of mEventKey, so this call is not tied to the current event.
     */
    public Observable<BadgeTagsListResponse> badgeTagsList() {
        return registeredEventRequest(new RpcRequest("badge.listTags"), null, BadgeTagsListResponse.class);
    }

    /**
     * Uses the caller's eventId as the event key instead of mEventKey, and sends only the blob as
     * a parameter.
     */
    public Observable<String[]> checkin(String eventId, String blob) {
        return registeredEventRequest(new RpcRequest("event.checkin", blob), eventId, String[].class);
    }

    /**
     * Returns its argument unchanged, so a null key such as the one from badgeTagsList stays null.
     */
    private String normalizeEventId(String eventId) {
        return eventId;
    }

    /**
     * Like checkin, the caller's eventId becomes the event key and the request has no parameters.
     */
    public Observable<String> checkout(String eventId) {
        return registeredEventRequest(new RpcRequest("event.checkout"), eventId, String.class);
    }

    public Observable<AttendeeListResponse> attendeeAll(String cursor) {
        // TextUtils.isEmpty treats both null and "" as no cursor, whereas chatFetch, timelineFetch
        // and notifyFetch test only for null, so they would send "".
        return TextUtils.isEmpty(cursor)
                ? registeredRequest(new RpcRequest("attendee.all"), AttendeeListResponse.class)
                : registeredRequest(new RpcRequest("attendee.all", cursor), AttendeeListResponse.class);
    }

    public Observable<Attendee> attendeeMe() {
        return registeredRequest(new RpcRequest("attendee.me"), Attendee.class);
    }

    public Observable<String[]> chatSend(String attendeeId,
                                         String text,
                                         String attachment) {
        return registeredRequest(new RpcRequest("chat.send", attendeeId, text, attachment), String[].class);
    }

    public Observable<ChatMessagesResponse> chatFetch() {
        return registeredRequest(new RpcRequest("chat.fetch"), ChatMessagesResponse.class);
    }

    public Observable<ChatMessagesResponse> chatFetch(String cursor) {
        // A null cursor delegates to the no-argument overload, which requests the first page.
        return cursor == null ? chatFetch() :
                registeredRequest(new RpcRequest("chat.fetch", cursor), ChatMessagesResponse.class);
    }

    public Observable<String[]> timelineCreatePost(String text, List<? extends Attachment> attachments) {
        // The attachments parameter is left out when the list is null or empty; for example an
        // empty list sends only the text.
        return registeredRequest(attachments != null && !attachments.isEmpty()
                ? new RpcRequest("content.post.create", text, attachments)
                : new RpcRequest("content.post.create", text), String[].class);
    }

    public Observable<String[]> timelineCreatePhoto(String uid, String caption, List<Attachment> attachments) {
        // Unlike timelineCreatePost, the attachments list is always sent, even when null or empty.
        return registeredRequest(new RpcRequest("content.photo.create", uid, caption, attachments), String[].class);
    }

    public Observable<String[]> timelineEditPost(String itemId, String text, String authorId, List<? extends Attachment> attachments) {
        return registeredRequest(new RpcRequest("content.post.edit", itemId, text, authorId, attachments), String[].class);
    }

    public Observable<String[]> timelineEditPhoto(String itemId, String caption, String authorId, List<Attachment> attachments) {
        return registeredRequest(new RpcRequest("content.photo.edit", itemId, caption, authorId, attachments), String[].class);
    }

    public Observable<TimeLineResponse> timelineFetch(String cursor) {
        // With a cursor it is sent as the only parameter; without one the request has none.
        return cursor == null ? registeredRequest(new RpcRequest("timeline.fetch"), TimeLineResponse.class)
                : registeredRequest(new RpcRequest("timeline.fetch", cursor), TimeLineResponse.class);
    }

    public Observable<AttendeeListResponse> recentAttendees() {
        return registeredRequest(new RpcRequest("recent.attendees"), AttendeeListResponse.class);
    }

    public Observable<String> like(String itemId, String authorId) {
        // The like is reported only after the server replies, once per emitted value; on error
        // nothing is reported. authorId is used only for the report, not sent to the server.
        return registeredRequest(new RpcRequest("content.like", itemId), String.class)
                .doOnNext(s -> keenHelper.reportLike(itemId, authorId));
    }

    public Observable<String> unlike(String itemId) {
        // Sends only the item id, and unlike like it reports nothing.
        return registeredRequest(new RpcRequest("content.unlike", itemId), String.class);
    }

    public Observable<TimelineDetails> fetchTimelinePostThread(String itemId) {
        return registeredRequest(new RpcRequest("content.post.fetchThread", itemId), TimelineDetails.class);
    }

    public Observable<TimelineDetails> fetchTimelinePhotoThread(String itemId) {
        return registeredRequest(new RpcRequest("content.photo.fetchThread", itemId), TimelineDetails.class);
    }

    public Observable<String[]> replyTo(String targetItemId, String replyText, String targetAuthorId) {
        // Reports only after the server replies, passing the first element of the returned array
        // and the target author; an empty array makes doOnNext throw, which becomes an error for
        // the subscriber.
        return registeredRequest(new RpcRequest("content.replyTo", targetItemId, replyText), String[].class)
                .doOnNext(s -> keenHelper.reportReply(s[0], targetAuthorId));
    }

    public Observable<String[]> editReply(String replyId, String replyText, String authorId) {
        return registeredRequest(new RpcRequest("content.editReply", replyId, replyText, authorId), String[].class);
    }

    public Observable<String> contentHide(String itemId) {
        return registeredRequest(new RpcRequest("content.hide", itemId), String.class);
    }

    public Observable<String> contentUnhide(String itemId) {
        return registeredRequest(new RpcRequest("content.unhide", itemId), String.class);
    }

    public Observable<String> contentMarkInappropriate(String itemId) {
        return registeredRequest(new RpcRequest("content.markAsInappropriate", itemId), String.class);
    }

    public Observable<AttendeeActivityItemsResponse> activityFetch(String afterCursor, String attendeeId) {
        // The attendee id always comes first; the cursor, when not null, is appended as the second
        // parameter.
        return afterCursor == null
                ? registeredRequest(new RpcRequest("activity.fetch", attendeeId), AttendeeActivityItemsResponse.class)
                : registeredRequest(new RpcRequest("activity.fetch", attendeeId, afterCursor), AttendeeActivityItemsResponse.class);
    }

    public Observable<Attendee> attendeeFetch(String attendeeId) {
        return registeredRequest(new RpcRequest("attendee.fetch", attendeeId), Attendee.class);
    }

    public Observable<NotificationListResponse> notifyFetch(String cursor) {
        return cursor == null ? registeredRequest(new RpcRequest("notify.fetch"), NotificationListResponse.class)
                : registeredRequest(new RpcRequest("notify.fetch", cursor), NotificationListResponse.class);
    }

    public Observable<String[]> briefcaseSave(Briefcase briefcase) {
        return registeredRequest(new RpcRequest("briefcase.save", briefcase), String[].class);
    }

    public Observable<BriefcaseListResponse> briefcaseSync(String after) {
        // Sends the after value only when it is not null; otherwise the request has no parameters.
        return after == null ? registeredRequest(new RpcRequest("briefcase.sync"), BriefcaseListResponse.class) :
                registeredRequest(new RpcRequest("briefcase.sync", after), BriefcaseListResponse.class);
    }

    /**
     * Votes in poll
     * @param pollId id of poll
     * @param optionIndex index of options array.
     */
    public Observable<String[]> vote(String pollId, int optionIndex) {
        // Checked when vote is called, before any Observable exists, so a negative index throws to
        // the caller rather than through onError.
        if (optionIndex < 0) throw new IllegalArgumentException("position should >= 0");
        // Sends optionIndex + 1, so the first option, index 0, goes out as 1 and index 2 as 3.
        return registeredRequest(new RpcRequest("poll.vote", pollId, optionIndex + 1), String[].class);
    }

    public Observable<PollsListResponse> pollsForSession(String sessionId) {
        return registeredRequest(new RpcRequest("poll.linkedTo", sessionId), PollsListResponse.class);
    }

    public Observable<PollsListResponse> pollsForTimeline() {
        return registeredRequest(new RpcRequest("poll.linkedToTimeline"), PollsListResponse.class);
    }

    public Observable<EventbriteVerifyResponse> eventbriteVerifyBarcode(String barcode, String eventId) {
        // The caller's eventId is the event key; the reply is read as a raw ArrayNode, then
        // decoded by eventbriteMapTransformer.
        return registeredEventRequest(new RpcRequest("eventbrite.verifyBarcode", barcode), eventId, ArrayNode.class)
                .map(this::eventbriteMapTransformer);
    }

    public Observable<EventbriteVerifyResponse> eventbriteVerifyOrder(String orderId, String eventId, String eventKey) {
        // orderId and eventId travel as RPC parameters, while eventKey is the event key for the
        // call.
        return registeredEventRequest(new RpcRequest("eventbrite.verifyOrder", orderId, eventId), eventKey, ArrayNode.class)
                .map(this::eventbriteMapTransformer);
    }

    public Observable<String[]> eventbriteCheckin(Context context, String orderId, String barcode, String firstName,
                                                  String lastName, String eventId) {
        // The caller's context, not the injected field, supplies the strings.
        // RxUtils.explainRpcErrors receives "already used" and "not found", each paired with a
        // message, plus a third message.
        return registeredEventRequest(new RpcRequest("eventbrite.checkin", orderId, barcode, firstName, lastName), eventId, String[].class)
                .compose(RxUtils.explainRpcErrors("already used", context.getString(R.string.ticket_allready_used_eventbrite_message),
                                "not found", context.getString(R.string.ticket_is_already_used),
                                context.getString(R.string.could_not_proceed_at_the_moment_error)));
    }

    public Observable<String> profileForgotPassword(String email) {
        // Sends only the email; the reply is decoded as a String.
        return registeredRequest(new RpcRequest("account.forgotPassword", email), String.class);
    }

    public Observable<String> profileResetPassword(String email, String prevPwdHash, String pwd) {
        // Sends the email, the previous password hash and the new password, in that order.
        return registeredRequest(new RpcRequest("account.resetPassword", email, prevPwdHash, pwd), String.class);
    }

    public Observable<String> accountChangePassword(String oldPwdHash, String pwd) {
        return registeredRequest(new RpcRequest("account.changePassword", oldPwdHash, pwd), String.class);
    }

    public Observable<String> accountChangeCredentials(String email, String pwd) {
        return registeredRequest(new RpcRequest("account.changeCredentials", email, pwd), String.class);
    }
    public Observable<AdsListResponse> adsAll(String cursor) {
        // Like attendeeAll, a null or empty cursor requests the first page without parameters.
        return TextUtils.isEmpty(cursor)
                ? registeredRequest(new RpcRequest("ads.all"), AdsListResponse.class)
                : registeredRequest(new RpcRequest("ads.all", cursor), AdsListResponse.class);
    }

    public Observable<Rating> rating(String attendeeId) {
        return registeredRequest(new RpcRequest("rating.fetch", attendeeId), Rating.class);
    }

    public Observable<JsonNode> hubSettings() {
        // The reply stays an untyped JsonNode; no model class is applied.
        return registeredRequest(new RpcRequest("hub.settings"), JsonNode.class);
    }

    /**
     * Reads element 0 as the status; path(0) yields a missing node when absent, whose text is "",
     * so such a reply goes to the throwing branch.
     */
    final EventbriteVerifyResponse eventbriteMapTransformer(ArrayNode response) {
        String status = response.path(0).asText();
        EventbriteVerifyResponse verifyResponse;

        // Only "verified", "exists" and "used" count as success, for example ["used", {...}] gives
        // a response with status "used". Any other status is thrown as a RuntimeException whose
        // message is the status, which map delivers as onError.
        if ("verified".equals(status) || "exists".equals(status) || "used".equals(status)) {
            EventbriteAttendee attendee;

            try {
                attendee = objectMapper.treeToValue(response.get(1), EventbriteAttendee.class);
                verifyResponse = new EventbriteVerifyResponse(status, attendee);
            } catch (Exception e) {
                // A malformed attendee does not fail the call; the status is kept and paired with
                // an empty EventbriteAttendee.
                Timber.e(e, "eventbrite parse error");
                verifyResponse = new EventbriteVerifyResponse(status, new EventbriteAttendee());
            }

        } else {
            throw new RuntimeException(status);
        }

        return verifyResponse;
    }

    /**
     * Performs an RPC-calls batching in one synchronous block
     * @param block the transaction's body
     * @return transaction result
     */
    public <T> T inTransaction(Func0<T> block) {

        // commitBatch is in finally, so the batch is committed even if block throws, and the
        // exception still reaches the caller.
        try {
            mRpcClient.beginBatch();
            return block.call();
        } finally {
            mRpcClient.commitBatch();
        }

    }

    /**
     * Performs an RPC-calls batching in one asynchronous block
     * @param block the transaction's body
     * @return transaction result
     */
    public <T> Observable<T> inTransaction(Observable<T> block) {
        // beginBatch runs through RxUtils.async; commitBatch runs once the block is subscribed and
        // its calls are queued. Results are forwarded only while the outer subscriber is subscribed.
        return Observable.create(subscriber -> RxUtils.async(mRpcClient::beginBatch)
                .flatMap(ignore -> Observable.mergeDelayError(block, Observable.defer(() -> { mRpcClient.commitBatch(); return Observable.<T>empty(); })))
                .cache()
                .unsafeSubscribe(new Subscriber<T>() {
                    // Completion is forwarded only while this wrapper is still subscribed.
                    @Override
                    public void onCompleted() {
                        if (!isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    }

                    // Because of mergeDelayError, an error from block is held until the
                    // commitBatch branch has also run, so a failing block still commits the batch.
                    @Override
                    public void onError(Throwable throwable) {
                        subscriber.onError(throwable);
                    }

                    @Override
                    public void onNext(T t) {
                        // Values are dropped once this wrapper has been unsubscribed; errors above
                        // are forwarded without that check.
                        if (!isUnsubscribed()) {
                            subscriber.onNext(t);
                        }
                    }
                }));
    }
}
