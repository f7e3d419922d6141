/*
 * Starts the main activity under Robolectric and checks three things: the content area holds the
 * map host fragment, that host shows the interactive map fragment, and the action bar title is
 * Map.
 */
package com.brivivel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.fragments.guide.InteractiveMapFragment;
import com.brivivel.android.app.fragments.guide.InteractiveMapHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheBundledMap() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Fragment host = activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(host instanceof InteractiveMapHostFragment);
        // The host adds its child later, so the main looper is drained up to 50 times, 20 ms
        // apart, about one second, before get(0) is asserted; if no child ever comes, get(0)
        // throws.
        for (int i = 0; i < 50 && host.getChildFragmentManager().getFragments().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(host.getChildFragmentManager().getFragments().get(0) instanceof InteractiveMapFragment);
        assertEquals("Map", activity.getSupportActionBar().getTitle());
    }
}
