/*
 * Tests the social provider against a local RpcServer: device registration on first use, request
 * headers and HMAC signatures, parameter encoding, error mapping, batched transactions and
 * analytics posts. setUp starts the server, makes device.logout answer "ok", and takes preferences
 * and the provider from the app component. tearDown stops the server so the next test can bind the
 * same port again. The helpers return the last HTTP request, the params of the last JSON-RPC call,
 * or the error a single-valued observable ends with.
 */
package com.brivivel.android.app.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.brivivel.android.app.AppStageApplication;
import com.brivivel.android.app.model.eventbrite.EventbriteVerifyResponse;
import com.brivivel.android.app.rpc.JsonRpcException;
import com.brivivel.android.app.testing.RpcServer;
import com.brivivel.confz9c0r4.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.iid.InstanceID;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class SocialProviderTest {

    private final RpcServer server = new RpcServer();
    private AppStageApplication app;
    private SharedPreferences prefs;
    private SocialProvider sp;

    @Before
    public void setUp() throws Exception {
        server.start();
        server.answers.put("device.logout", "\"ok\"");
        app = (AppStageApplication) RuntimeEnvironment.getApplication();
        prefs = app.getComponent().sharedPreferences();
        sp = app.getComponent().socialProvider();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * With a device id already stored, calls skip registration, so each call then accounts for
     * exactly one post.
     */
    private void storeId() {
        prefs.edit().putString(SocialProvider.DEVICE_ID, "stored").commit();
    }

    private RecordedRequest last() {
        return server.posts.get(server.posts.size() - 1);
    }

    private String lastParams() {
        return server.calls.get(server.calls.size() - 1).get("params").toString();
    }

    /**
     * toBlocking().single() rethrows the observable's failure as a RuntimeException, which is
     * returned for inspection; a successful value fails the test instead.
     */
    private static Throwable error(Observable<?> o) {
        try {
            o.toBlocking().single();
        } catch (RuntimeException e) {
            return e;
        }
        throw new AssertionError("no error");
    }

    @Test
    public void firstCallRegistersTheDeviceThenSendsSignedCallsWithItsId() throws Exception {
        // No stored id, so one logout costs two posts: device.register first, then the logout
        // itself.
        assertEquals("ok", sp.logout().toBlocking().single());
        assertEquals(2, server.posts.size());
        assertEquals("device.register", server.calls.get(0).get("method").asText());
        assertEquals("[\"android\",\"1\",\"1\",\"" + InstanceID.getInstance(app).getId() + "\"]",
                server.calls.get(0).get("params").toString());
        RecordedRequest register = server.posts.get(0);
        // Registration carries only the API key. The call after it carries the returned "dev-1"
        // and an event key of "s_" plus the API key, and the id is persisted.
        assertEquals("demo-api-key", register.getHeader("X-Api-Key"));
        assertNull(register.getHeader("X-Device-Id"));
        assertEquals("dev-1", last().getHeader("X-Device-Id"));
        assertEquals("s_demo-api-key", last().getHeader("X-Event-Key"));
        assertEquals("dev-1", prefs.getString(SocialProvider.DEVICE_ID, null));
        // Each body is re-serialised from the parsed call and HMAC-SHA256'd with key "app.42". The
        // 32-byte digest, written by %064x as 64 zero-padded lowercase hex digits, must equal
        // X-Signature. This holds only if Jackson's re-serialisation matches the sent bytes
        // exactly.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("app.42".getBytes("UTF-8"), "HmacSHA256"));
        for (int i = 0; i < 2; i++) {
            byte[] body = new ObjectMapper().writeValueAsBytes(server.calls.get(i));
            assertEquals(String.format("%064x", new BigInteger(1, mac.doFinal(body))),
                    server.posts.get(i).getHeader("X-Signature"));
        }
    }

    @Test
    public void twoCallsAtOnceRegisterOnce() {
        // Two concurrent logouts must share one registration: 1 register post plus 2 logout posts
        // gives 3.
        assertEquals("okok", Observable.zip(sp.logout(), sp.logout(), String::concat).toBlocking().single());
        assertEquals(1, server.calls("device.register").size());
        assertEquals(3, server.posts.size());
    }

    @Test
    public void storedIdIsReusedAndCallsSendTheirEventKeyAndParams() {
        storeId();
        // checkin's first argument goes into the X-Event-Key header, not the params; only "blob"
        // is sent as a parameter.
        sp.checkin("ev-9", "blob").toBlocking().single();
        assertEquals(1, server.posts.size());
        assertEquals("stored", last().getHeader("X-Device-Id"));
        assertEquals("ev-9", last().getHeader("X-Event-Key"));
        assertEquals("[\"blob\"]", lastParams());
        sp.badgeTagsList().toBlocking().single();
        // badgeTagsList is expected to send no event key header at all.
        assertNull(last().getHeader("X-Event-Key"));
        sp.vote("p", 0).toBlocking().single();
        // A vote of 0 is sent as 1. A negative vote throws IllegalArgumentException when the
        // observable is built, without any subscription.
        assertEquals("[\"p\",1]", lastParams());
        sp.timelineCreatePost("hi", null).toBlocking().single();
        // A null attachment list and an empty one both leave the params at just the text.
        assertEquals("[\"hi\"]", lastParams());
        sp.timelineCreatePost("hi", Collections.emptyList()).toBlocking().single();
        assertEquals("[\"hi\"]", lastParams());
        try {
            sp.vote("p", -1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rpcErrorReachesTheCallerAsJsonRpcException() {
        // RpcServer turns "!boom" into a JSON-RPC error with code 1 and message "boom"; both must
        // survive into JsonRpcException.
        server.answers.put("device.logout", "!boom");
        JsonRpcException e = (JsonRpcException) error(sp.logout());
        assertEquals(1, e.code);
        assertEquals("boom", e.getMessage());
    }

    @Test
    public void eventbriteVerifyAndCheckinResults() {
        storeId();
        // Each of these three statuses counts as success and carries the attendee, while "invalid"
        // without an attendee ends in an error whose message is the status.
        for (String status : new String[] {"verified", "exists", "used"}) {
            server.answers.put("eventbrite.verifyBarcode", "[\"" + status + "\",{\"firstName\":\"Ann\"}]");
            EventbriteVerifyResponse r = sp.eventbriteVerifyBarcode("code", "eb-1").toBlocking().single();
            assertEquals(status, r.status);
            assertEquals("Ann", r.attendee.firstName);
        }
        assertEquals("eb-1", last().getHeader("X-Event-Key"));
        server.answers.put("eventbrite.verifyBarcode", "[\"invalid\"]");
        assertEquals("invalid", error(sp.eventbriteVerifyBarcode("code", "eb-1")).getMessage());
        server.answers.put("eventbrite.verifyOrder", "[\"used\",{}]");
        sp.eventbriteVerifyOrder("o", "ev", "eb-3").toBlocking().single();
        assertEquals("eb-3", last().getHeader("X-Event-Key"));
        assertEquals("[\"o\",\"ev\"]", lastParams());
        // The two known checkin error messages map to specific localized strings, and any other
        // message, like "boom", maps to the generic could-not-proceed text.
        String[] errors = {"!Ticket already used", "!Order not found", "!boom"};
        int[] texts = {R.string.ticket_allready_used_eventbrite_message, R.string.ticket_is_already_used,
                R.string.could_not_proceed_at_the_moment_error};
        for (int i = 0; i < 3; i++) {
            server.answers.put("eventbrite.checkin", errors[i]);
            assertEquals(app.getString(texts[i]),
                    error(sp.eventbriteCheckin(app, "o", "b", "F", "L", "eb-2")).getMessage());
        }
        assertEquals("eb-2", last().getHeader("X-Event-Key"));
    }

    @Test
    public void inTransactionSendsBothCallsInOneRequest() {
        storeId();
        // This logout accounts for the first post and call. The transaction then adds one post
        // holding two calls, giving 2 posts and 3 calls. The 10 s timeout turns a batch that never
        // sends into a failure instead of a hang.
        sp.logout().toBlocking().single();
        server.answers.put("content.unlike", "\"u\"");
        server.answers.put("content.hide", "\"h\"");
        assertEquals("uh", sp.inTransaction(Observable.zip(sp.unlike("a"), sp.contentHide("b"), String::concat))
                .timeout(10, TimeUnit.SECONDS).toBlocking().single());
        assertEquals(2, server.posts.size());
        assertEquals(3, server.calls.size());
    }

    @Test
    public void likeAndReplyAreReportedToKeen() throws Exception {
        storeId();
        server.answers.put("content.replyTo", "[\"r1\"]");
        sp.like("i", "a").toBlocking().single();
        sp.replyTo("t", "hi", "a").toBlocking().single();
        // The analytics posts go out asynchronously, so this waits up to 250 × 20 ms = 5 s for two
        // non-RPC requests. The server answers them 404 because no body is set for those paths; on
        // failure the assertion message lists the paths seen.
        for (int i = 0; i < 250 && server.otherPaths.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertTrue(server.otherPaths.toString(), server.otherPaths.contains("/keen/3.0/projects/demo-project/events/like")
                && server.otherPaths.contains("/keen/3.0/projects/demo-project/events/reply"));
    }
}
