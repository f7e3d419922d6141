/*
 * Tests reminder alarms end to end: schedule briefcases are written into shared preferences under
 * "local_briefcases", the component's reminder helper rebuilds its reminders, and the alarms
 * Robolectric's alarm manager recorded are checked. The helper method turns compact strings into
 * briefcase JSON, waits for the update subscription to end, and returns every scheduled alarm. One
 * test then fires an alarm and reads the posted notification.
 */
package com.brivivel.android.app.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;

import com.brivivel.android.app.AppStageApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.bp.Instant;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderHelperTest {
    private final AppStageApplication app = (AppStageApplication) RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** Stores schedule briefcases "session,event,reminder,hidden", updates, gives the alarms. */
    private List<ScheduledAlarm> update(String... b) throws Exception {
        // Each "session,event,reminder,hidden" string is split on commas into positional format
        // arguments, and the array is overwritten in place. %1$s is used twice, and reminder and
        // hidden go in unquoted so they become a JSON number and boolean. For example,
        // "s1,42,15,false" becomes
        // {'type':'schedule','id':'bs1','hidden':{'status':false},'attrs':{'session':'s1','event':'42','reminder':15}}.
        for (int i = 0; i < b.length; i++) {
            b[i] = String.format("{'type':'schedule','id':'b%1$s','hidden':{'status':%4$s},"
                    + "'attrs':{'session':'%1$s','event':'%2$s','reminder':%3$s}}", (Object[]) b[i].split(","));
        }
        // Single quotes are swapped for double quotes only after joining, so the stored value is a
        // JSON array. commit() writes synchronously, before the helper reads it.
        app.getComponent().sharedPreferences().edit()
                .putString("local_briefcases", ("[" + String.join(",", b) + "]").replace('\'', '"')).commit();
        rx.Subscription sub = app.getComponent().reminderHelper().updateReminderNotifications();
        // Polls up to 300 times at 10 ms, about 3 s. A timeout does not fail here; the alarms
        // scheduled by then are returned.
        for (int i = 0; i < 300 && !sub.isUnsubscribed(); i++) Thread.sleep(10);
        return alarms.getScheduledAlarms();
    }

    @Test
    public void alarmAtStartMinusReminderInZoneForThisEventsKnownSessionNotifies() throws Exception {
        // Only the s1 entry is expected to yield an alarm. As the test name puts it, s2 belongs to
        // another event and zz is not a known session.
        List<ScheduledAlarm> set = update("s1,42,15,false", "s2,7,15,false", "zz,42,15,false");
        assertEquals(1, set.size());
        assertEquals(Instant.parse("2027-05-04T07:15:00Z").toEpochMilli(), set.get(0).triggerAtTime);
        alarms.fireAlarm(set.get(0));
        // Idling the main looper lets the fired alarm be handled before the notification list is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Opening keynote", shadowOf(shadowOf(app.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void hiddenOrZeroReminderCancelsTheSessionsAlarm() throws Exception {
        // After two alarms exist, hiding s1 and setting s3's reminder to 0 must leave none, so
        // existing alarms have to be cancelled and not just left in place.
        assertEquals(2, update("s1,42,15,false", "s3,42,10,false").size());
        assertEquals(0, update("s1,42,15,true", "s3,42,0,false").size());
    }
}
