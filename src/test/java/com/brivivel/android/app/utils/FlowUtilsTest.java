/*
 * Tests FlowUtils, which gates actions on the user's attendee record and profile. RpcServer
 * answers attendee.me, profile.me and badge.list, and a real MainActivity's text view shows which
 * screen was opened. ask runs loginedAction and returns the newest dialog, open also presses OK
 * and reads the screen, and banned reads isBanned. The last test checks the styling and click
 * target of MentionsHelper spans.
 */
package com.brivivel.android.app.utils;

import static com.brivivel.android.app.testing.RpcServer.q;
import static com.brivivel.android.app.testing.RpcServer.until;
import static org.junit.Assert.*;

import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.android.app.model.eventbrite.EventbriteAttendee;
import com.brivivel.android.app.model.timeline.attachment.Mention;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.testing.RpcServer;
import com.brivivel.confz9c0r4.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class FlowUtilsTest {
    RpcServer server = new RpcServer();
    /**
     * Field initialisers run once per test, so each test gets a fresh activity and component.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    AppStageComponent c = activity.getComponent();
    boolean ran;
    /**
     * Written to preferences by serve on every call. It is null until a test sets it, and
     * putString with null removes the key.
     */
    String ticket; // stored Eventbrite attendee

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void actionRunsForAttendeeAndBannedIsRestricted() {
        // An attendee record lets the action run; a banned attendee gets the restricted-profile
        // dialog instead.
        ask(c.flowUtils(), "{}", "{}", "null");
        assertTrue(ran);
        assertEquals(activity.getString(R.string.profile_restricted_info_message),
                message(ask(c.flowUtils(), "{'isBanned':true}", "{}", "null")));
    }

    @Test
    public void noAttendeeOkOpensSignupOrCompletion() {
        FlowUtils f = c.flowUtils();
        // With no attendee, a null profile leads to sign-up and an existing profile leads to badge
        // completion.
        assertEquals("Sign up", open(f, "null", "null"));
        assertEquals("Complete your badge", open(f, "{}", "null"));
        // The negative button also ends on the completion screen with no profile, and the action
        // never runs.
        ask(f, "null", "null", "null").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Complete your badge", screen());
        assertFalse(ran);
    }

    @Test
    public void singleEventbriteOrMultiEventScreens() {
        // In single-event Eventbrite mode, no ticket or a ticket without a barcode opens the login
        // for event-1, and a ticket with a barcode opens completion showing the ticket's names.
        FlowUtils f = flow(true);
        String login = "Eventbrite login for event event-1";
        assertEquals(login, open(f, "{}", "null"));
        ticket = q("{'firstName':'Ann'}");
        assertEquals(login, open(f, "{}", "null"));
        ticket = q("{'barcode':'x','firstName':'Ann','lastName':'Lee'}");
        assertEquals("Complete your badge\nAnn Lee", open(f, "{}", "null"));

        // In multi-event mode, no badges opens completion and one badge opens editing of that
        // badge.
        f = flow(false);
        assertEquals("Complete your badge", open(f, "{}", "{'items':[]}"));
        assertEquals("Edit badge bd7", open(f, "{}", "{'items':[{'id':'bd7'}]}"));
    }

    @Test
    public void isBannedFollowsProfileThenAttendee() {
        // The expected results: a banned profile counts, a banned attendee counts when the profile
        // is present, and a null profile gives false even for a banned attendee.
        assertTrue(banned("{'isBanned':true}", "{}"));
        assertTrue(banned("{}", "{'isBanned':true}"));
        assertFalse(banned("{}", "{}"));
        assertFalse(banned("null", "{'isBanned':true}"));
    }

    @Test
    public void mentionsAreBlueLinksToProfiles() throws Exception {
        // Offsets 3 and 11 with length 3 cover "Ann" and "Bob".
        Spannable s = MentionsHelper.applyMentions(activity, "Hi Ann and Bob", Arrays.asList(c.objectMapper()
                .readValue(q("[{'id':'a1','offset':3,'length':3},{'id':'a2','offset':11,'length':3}]"), Mention[].class)));
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            TextPaint paint = new TextPaint();
            // Underline is switched on first, so the assertion shows that updateDrawState turns it
            // off.
            paint.setUnderlineText(true);
            span.updateDrawState(paint);
            assertEquals(activity.getColor(R.color.brivivel_blue), paint.getColor());
            assertFalse(paint.isUnderlineText());
        }
        // Clicking within offset 11 hits Bob's span, id a2, which opens that attendee's screen.
        s.getSpans(11, 12, ClickableSpan.class)[0].onClick(null);
        assertEquals("Attendee a2", screen());
    }

    FlowUtils flow(boolean single) {
        // Overrides only the config fetch, returning one eventbrite feature without any network
        // call.
        HoustonProvider eventbrite = new HoustonProvider(activity, c.objectMapper()) {
            @Override
            public Observable<AppStageConfig> getApplicationConfig() {
                return Observable.fromCallable(() -> c.objectMapper().readValue(
                        q("{'data':{'features':[{'type':'eventbrite'}]}}"), AppStageConfig.class));
            }
        };
        return new FlowUtils(c.reactiveDataFacade(), eventbrite, single, "event-1", c.sharedPreferences(), c.objectMapper());
    }

    /** Clears stored data but the ticket. */
    void serve(String attendee, String profile, String badges) {
        // Clearing wipes every stored value between calls within one test; only the ticket is
        // written back.
        c.sharedPreferences().edit().clear().putString(EventbriteAttendee.PREFS_KEY, ticket).commit();
        server.answers.put("attendee.me", q(attendee));
        server.answers.put("profile.me", q(profile));
        server.answers.put("badge.list", q(badges));
    }

    /** Runs loginedAction; the latest dialog. */
    AlertDialog ask(FlowUtils f, String attendee, String profile, String badges) {
        serve(attendee, profile, badges);
        ran = false;
        // The count is taken first so the wait sees a newly shown dialog. If the action ran
        // instead, the returned dialog may be an older one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        f.loginedAction(() -> ran = true, activity);
        until(() -> ran || ShadowDialog.getShownDialogs().size() > dialogs);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** No attendee, OK: the screen's text. */
    String open(FlowUtils f, String profile, String badges) {
        AlertDialog d = ask(f, "null", profile, badges);
        assertEquals(activity.getString(R.string.create_profile_info_message), message(d));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return screen();
    }

    boolean banned(String profile, String attendee) {
        serve(attendee, profile, "null");
        Boolean[] got = new Boolean[1];
        // The first emission is kept; until idles the main looper so it can arrive.
        c.flowUtils().isBanned().subscribe(b -> got[0] = b);
        until(() -> got[0] != null);
        return got[0];
    }

    String screen() {
        return ((TextView) activity.findViewById(R.id.text)).getText().toString();
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
