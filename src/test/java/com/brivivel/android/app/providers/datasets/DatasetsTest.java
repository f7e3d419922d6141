/*
 * Tests the component's reactive datasets against an RpcServer subclass. It covers timeline polls
 * cached in preferences and followed through edits, a stale poll reply that must not overwrite a
 * newer one, chat paging by cursor, conversations filtered by chat-clear briefcases, and
 * feedback-settings defaults. The subclass holds back any reply containing "old" until gate opens.
 * sub collects every emission, and one waits for the first.
 */
package com.brivivel.android.app.providers.datasets;

import static com.brivivel.android.app.testing.RpcServer.q;
import static com.brivivel.android.app.testing.RpcServer.until;
import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.brivivel.android.app.AppStageApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.briefcase.ChatClearBriefcase;
import com.brivivel.android.app.model.chat.Message;
import com.brivivel.android.app.model.timeline.quickpoll.QuickPollTimeLineItem;
import com.brivivel.android.app.testing.RpcServer;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class DatasetsTest {
    /**
     * Four messages among badges b1 to b3; those involving b1 are m1, m2 and m4, which is what the
     * conversation test expects.
     */
    static final String POLLS = "poll.linkedToTimeline", KEY = TimelinePollsReactiveDataset.POLLS_KEY,
            MSGS = m("m1", "b1", "b2") + "," + m("m2", "b3", "b1") + "," + m("m3", "b2", "b3") + "," + m("m4", "b1", "b3");
    /**
     * A count of zero makes await return at once, so only a test that replaces the latch holds
     * replies.
     */
    CountDownLatch gate = new CountDownLatch(0);
    /** Holds a response with "old" until the gate opens. */
    final RpcServer server = new RpcServer() {
        @Override
        public MockResponse dispatch(RecordedRequest r) {
            MockResponse m = super.dispatch(r);
            try {
                // The body is cloned so reading it leaves the response's buffer intact. await
                // blocks the server's dispatch thread, delaying that reply, and any exception is
                // swallowed so the response is still returned.
                if (m.getBody().clone().readUtf8().contains("old")) gate.await();
            } catch (Exception e) { }
            return m;
        }
    };
    AppStageComponent c = ((AppStageApplication) RuntimeEnvironment.getApplication()).getComponent();
    SharedPreferences prefs = c.sharedPreferences();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void pollsAreFetchedSavedAndFollowed() {
        TimelinePollsReactiveDataset d = c.timelinePollsDataset();
        assertNull(d.get());
        server.answers.put(POLLS, q("{'items':[{'id':'p1'}]}"));
        // update stores just the items array, without the wrapper, under KEY.
        assertEquals("p1", one(d.update()).get(0).id);
        assertEquals(q("[{'id':'p1'}]"), prefs.getString(KEY, null));
        List<List<QuickPollTimeLineItem>> got = sub(d.getUpdates());
        // getUpdates emits the current value, then each change. Writing p2 gives the second
        // emission, and the JSON literal "null" gives a third emission that is a null list.
        prefs.edit().putString(KEY, q("[{'id':'p2'}]")).commit();
        until(() -> got.size() == 2);
        prefs.edit().putString(KEY, "null").commit();
        until(() -> got.size() == 3);
        assertEquals("p1p2", got.get(0).get(0).id + got.get(1).get(0).id);
        assertNull(got.get(2));
        // A value that does not parse makes get() return null and removes the key from
        // preferences.
        prefs.edit().putString(KEY, "{bad").commit();
        assertNull(d.get());
        assertFalse(prefs.contains(KEY));
    }

    @Test
    public void overtakenResultIsNotSaved() {
        TimelinePollsReactiveDataset d = c.timelinePollsDataset();
        // With the latch at 1 the "old" reply is held; waiting for the first recorded call ensures
        // it was requested before the "new" update completes. Once released, the old subscriber
        // still receives its result, but the stored value must remain the newer one.
        gate = new CountDownLatch(1);
        server.answers.put(POLLS, q("{'items':[{'id':'old'}]}"));
        List<?> old = sub(d.update());
        until(() -> server.calls(POLLS).size() == 1);
        server.answers.put(POLLS, q("{'items':[{'id':'new'}]}"));
        one(d.update());
        gate.countDown();
        until(() -> old.size() == 1);
        assertEquals(q("[{'id':'new'}]"), prefs.getString(KEY, null));
    }

    @Test
    public void chatFollowsCursorsRpcErrorGivesEmptyPage() {
        ChatReactiveDataset chat = c.chatDataset();
        server.answers.put("chat.fetch", q("{'items':[" + MSGS + "],'cursor':'c2'}"));
        // Every fetch returns the same four messages, and the expected sizes are 8 then 12. An
        // empty page and an RPC error both leave 12, so an error acts as an empty page.
        assertEquals(8, one(chat.update(null, "c1", 5)).size());
        assertEquals(12, one(chat.update("c2", null, 10)).size());
        server.answers.put("chat.fetch", q("{'items':[],'cursor':'c3'}"));
        assertEquals(12, one(chat.update(null, "c1", 10)).size());
        server.answers.put("chat.fetch", "!boom");
        assertEquals(12, one(chat.update(null, "c1", 10)).size());
        // The params of every chat.fetch call, joined in order, must match exactly; the four
        // updates produce five calls.
        assertEquals(q("['c1']['c2'][]['c1']['c1']"), server.calls("chat.fetch").stream()
                .map(x -> x.get("params").toString()).collect(Collectors.joining()));
    }

    @Test
    public void conversationShowsMessagesAfterLastClear() {
        server.answers.put("chat.fetch", q("{'items':[" + MSGS + "]}"));
        one(c.chatDataset().update());
        // The b3 clear is saved before subscribing and must not affect b1's view, which starts as
        // m1, m2, m4; clearing b1 at m2 then leaves only m4.
        c.briefcaseHelper().saveLocal(clear("b3", "m9"));
        List<List<Message>> got = sub(c.chatDataset().getConversationUpdates(c.briefcaseHelper(), "b1"));
        until(() -> ids(got).equals("m1m2m4"));
        LockSupport.parkNanos(100_000_000L); // the briefcase observable listens for changes only after its first emission
        c.briefcaseHelper().saveLocal(clear("b1", "m2"));
        until(() -> ids(got).equals("m4"));
    }

    @Test
    public void failedFeedbackSettingsFetchGivesDefaults() {
        // No answer is set for the feedback-settings path, so the server returns 404; defaults are
        // still emitted and "{}" is saved.
        assertNotNull(one(c.feedbackSettingsDataset().update()));
        assertTrue(server.otherPaths.contains("/appstages/stage-1/feedback-settings"));
        assertEquals("{}", prefs.getString(FeedbackSettingsReactiveDataset.KEY_FEEDBACK_SETTINGS, null));
    }

    static String m(String id, String from, String to) {
        return "{'id':'" + id + "','entry':{'fromBadge':{'id':'" + from + "'},'toBadge':{'id':'" + to + "'}}}";
    }

    static ChatClearBriefcase clear(String badgeId, String version) {
        ChatClearBriefcase b = new ChatClearBriefcase();
        b.attrs = new ChatClearBriefcase.Attrs();
        b.id = b.attrs.badgeId = badgeId;
        b.attrs.version = version;
        return b;
    }

    static String ids(List<List<Message>> got) {
        // Concatenates the ids of the latest emission, or gives "" before the first.
        return got.isEmpty() ? "" : got.get(got.size() - 1).stream().map(x -> x.id).collect(Collectors.joining());
    }

    static <T> List<T> sub(Observable<T> o) {
        List<T> got = new CopyOnWriteArrayList<>();
        // Errors are ignored. A CopyOnWriteArrayList is used because emissions can arrive on other
        // threads while the test reads the list.
        o.subscribe(got::add, e -> { });
        return got;
    }

    static <T> T one(Observable<T> o) {
        List<T> got = sub(o);
        until(() -> got.size() == 1);
        return got.get(0);
    }
}
