/*
 * Tests BriefcaseHelper, taken from the application's component, against an RpcServer that is
 * started before each test and shut down after it. Stored lists are written into the
 * local_briefcases preference and then reloaded. Server replies are set per method through answers
 * and queued. The tests cover saving, paged sync with merging, the change observable, and typed
 * queries over hidden entries.
 */
package com.brivivel.android.app.persistance;

import static com.brivivel.android.app.testing.RpcServer.q;
import static com.brivivel.android.app.testing.RpcServer.until;
import static org.junit.Assert.*;

import com.brivivel.android.app.AppStageApplication;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.briefcase.*;
import com.brivivel.android.app.model.features.items.*;
import com.brivivel.android.app.model.notifications.Notification;
import com.brivivel.android.app.testing.RpcServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;


@RunWith(RobolectricTestRunner.class)
public class BriefcaseHelperTest {
    private final RpcServer s = new RpcServer();
    private final AppStageComponent c = ((AppStageApplication) RuntimeEnvironment.getApplication()).getComponent();
    private final BriefcaseHelper h = c.briefcaseHelper();

    @Before
    public void up() throws Exception {
        s.start();
    }

    @After
    public void down() throws Exception {
        s.shutdown();
    }

    private <T> T read(String json, Class<T> type) throws Exception {
        return c.objectMapper().readValue(q(json), type);
    }

    /**
     * commit writes at once, so loadFromStorage reads the new list.
     */
    private void store(String json) {
        c.sharedPreferences().edit().putString("local_briefcases", q(json)).commit();
        h.loadFromStorage();
    }

    private static String revs(List<Briefcase> list) {
        StringBuilder out = new StringBuilder();
        for (Briefcase b : list) out.append(b.id + ":" + b.rev + " ");
        return out.toString();
    }

    @Test
    public void saveLocalStoresBriefcaseThenServersRev() throws Exception {
        s.answers.put("briefcase.save", q("['a','r9']"));
        h.saveLocal(read("{'type':'follow','id':'a'}", Briefcase.class));
        // The stored copy must end up with the rev from the server's reply.
        until(() -> c.sharedPreferences().getString("local_briefcases", "").contains(q("'id':'a','rev':'r9'")));
    }

    @Test
    public void syncPagesMergesPushesInOneBatchAndSurvivesFailedPush() throws Exception {
        // Local a and b have revs; c and e have none.
        store("[{'id':'a','rev':'r1','timestamp':5},{'id':'b','rev':'r3'},{'id':'c'},{'id':'e'}]");
        s.answers.put("briefcase.sync", q("{'items':[]}"));
        // The first page brings a with an older timestamp, b with a newer one, and the new d. The
        // merge therefore keeps a at r1, takes b at r5 and adds d. The rev-less c and e are saved
        // and come back as c2 and e2.
        s.queued.put("briefcase.sync", new ArrayDeque<>(Arrays.asList(q("{'items':[{'id':'a','rev':'r4',"
                + "'timestamp':3},{'id':'b','rev':'r5','timestamp':7},{'id':'d','rev':'r6'}]}"))));
        s.queued.put("briefcase.save", new ArrayDeque<>(Arrays.asList(q("['c2','r7']"), q("['e2','r8']"))));
        String merged = "a:r1 b:r5 d:r6 c2:r7 e2:r8 ";
        assertEquals(merged, revs(h.sync().toBlocking().single()));
        assertEquals(merged, revs(h.loadFromStorage()));
        List<JsonNode> syncs = s.calls("briefcase.sync");
        // The first sync starts from r3 and the next from r6, the last item's rev on the first
        // page; the second page is the empty answer.
        assertEquals("[\"r3\"][\"r6\"]", syncs.get(0).get("params") + "" + syncs.get(1).get("params"));
        // Four calls go out in three posts (two syncs, then both saves in one batch), so calls
        // exceed posts by one.
        assertEquals(s.calls.size() - 1, s.posts.size());

        store("[{'id':'c'}]");
        // When save fails, c is kept without a rev and sync still emits a list.
        s.answers.put("briefcase.save", "!boom");
        assertEquals("c: ", revs(h.sync().toBlocking().single()));
    }

    @Test
    public void observableGivesStoredListThenChangesLikeClearedNotification() throws Exception {
        store("[{'id':'a'}]");
        List<List<Briefcase>> got = new Vector<>();
        h.getBriefcaseObservable().subscribe(got::add);
        until(() -> got.size() == 1);
        // Without this pause the change could come before listening starts, and the second
        // emission would never arrive.
        Thread.sleep(100); // the listener comes after it
        h.clearNotification(read("{'id':'n1','event':'e1'}", Notification.class));
        until(() -> got.size() == 2);
        // The cleared notification is added as a second entry after a.
        NotificationClearBriefcase n = (NotificationClearBriefcase) got.get(1).get(1);
        assertEquals("a n1 e1", got.get(0).get(0).id + " " + n.attrs.notificationId + " " + n.attrs.event);
    }

    @Test
    public void typedQueriesSkipHiddenOnes() throws Exception {
        store("[{'type':'follow','attrs':{'targetId':'p1'}},{'type':'schedule',"
                + "'attrs':{'session':'s1'}},{'type':'follow','hidden':{'status':true},"
                + "'attrs':{'targetId':'p2'}},{'type':'schedule','hidden':{'status':true},"
                + "'attrs':{'session':'s2'}}]");
        // Both follow entries count even though one is hidden, and forEach below visits both
        // schedule entries.
        assertEquals(2, h.getBriefcasesByType(FollowBriefcase.class).size());
        StringBuilder seen = new StringBuilder();
        h.forEach(ScheduleBriefcase.class, b -> seen.append(b.attrs.session));
        assertEquals("s1s2", seen.toString());
        // p2's follow is hidden, so only p1 counts as bookmarked; the same holds for s1 and s2 in
        // the schedule.
        assertTrue(h.isBookmarked(read("{'id':'p1'}", Speaker.class)));
        assertFalse(h.isBookmarked(read("{'id':'p2'}", Speaker.class)));
        assertTrue(h.isInMySchedule(read("{'id':'s1'}", Session.class)));
        assertFalse(h.isInMySchedule(read("{'id':'s2'}", Session.class)));
    }
}
