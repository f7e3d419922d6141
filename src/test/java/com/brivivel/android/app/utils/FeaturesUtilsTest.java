/*
 * Checks that icon lookup turns feature names ("schedule_1", "map_3"), numeric strings ("05",
 * "42") and words ("attendee") into the expected small and large drawables, and that each resolved
 * id loads a drawable.
 */
package com.brivivel.android.app.utils;

import static com.brivivel.android.app.utils.FeaturesUtils.getIconResource;
import static com.brivivel.android.app.utils.FeaturesUtils.getLargeIconResource;
import static com.brivivel.confz9c0r4.R.drawable.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeaturesUtilsTest {

    @Test
    public void iconsResolveByNameAndTableToDrawablesThatLoad() {
        Context c = RuntimeEnvironment.getApplication();
        int[] got = {getIconResource(c, "schedule_1"), getIconResource(c, "05"), getIconResource(c, "map_3"),
                getIconResource(c, "attendee"), getIconResource(c, ""), getLargeIconResource(c, "schedule_1"),
                getLargeIconResource(c, ""), getIconResource(c, "42"), getLargeIconResource(c, "attendee")};
        // Matched by index with got: the empty name and "42" fall back to the _31 drawables, and
        // so does the large "attendee", while the small "attendee" maps to icon_72.
        int[] want = {icon_13, icon_5, icon_02, icon_72, icon_31, large_13, large_31, icon_31, large_31};
        for (int i = 0; i < got.length; i++) {
            assertEquals(want[i], got[i]);
            assertNotNull(c.getDrawable(got[i]));
        }
    }
}
