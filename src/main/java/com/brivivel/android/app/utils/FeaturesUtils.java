/*
 * Resolves a feature's icon identifier to an Android drawable resource id, in a small and a large
 * variant. A static table first translates legacy icon keys into the suffix of the current
 * drawable names. Both lookups then build a name ("icon_" or "large_" plus that suffix) and
 * resolve it at runtime through Resources.getIdentifier. An empty identifier, or a name that
 * matches no drawable, falls back to a fixed default drawable, so callers get that default instead
 * of 0.
 */
package com.brivivel.android.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.brivivel.android.app.model.features.base.Feature;
import com.brivivel.confz9c0r4.R;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class FeaturesUtils {

    /**
     * Keys are legacy icon ids and values are the suffix appended to "icon_" or "large_"; an id
     * not listed is used unchanged as the suffix. For example "news_1" resolves "icon_32" or
     * "large_32", while "23" resolves "icon_23".
     */
    private static final Map<String, String> OLD_ICONS = new HashMap<>();
    static {
        // About
        OLD_ICONS.put("about_1", "26");
        OLD_ICONS.put("about_2", "95");
        OLD_ICONS.put("about_3", "36");
        OLD_ICONS.put("about_4", "34");
        // Custom
        OLD_ICONS.put("custom_1", "66");

        // Zero-padded keys map to the unpadded number, so "05" looks up "icon_5" rather than
        // "icon_05".
        OLD_ICONS.put("01", "1");
        OLD_ICONS.put("02", "2");
        OLD_ICONS.put("03", "3");
        OLD_ICONS.put("04", "4");
        OLD_ICONS.put("05", "5");
        OLD_ICONS.put("06", "6");
        OLD_ICONS.put("07", "7");
        OLD_ICONS.put("08", "8");
        OLD_ICONS.put("09", "9");
        // exhibitionmaps
        OLD_ICONS.put("exhibitmap_1", "50");
        OLD_ICONS.put("exhibitmap_2", "46");
        OLD_ICONS.put("exhibitmap_3", "52");
        OLD_ICONS.put("exhibitmap_4", "44");

        // Both spellings, "exhibitmap_" and "exhibitmaps_", map to the same suffixes.
        OLD_ICONS.put("exhibitmaps_1", "50");
        OLD_ICONS.put("exhibitmaps_2", "46");
        OLD_ICONS.put("exhibitmaps_3", "52");
        OLD_ICONS.put("exhibitmaps_4", "44");
        // exhibitors
        OLD_ICONS.put("exhibitors_1", "41");
        OLD_ICONS.put("exhibitors_2", "81");
        OLD_ICONS.put("exhibitors_3", "63");
        OLD_ICONS.put("exhibitors_4", "94");
        // map
        OLD_ICONS.put("map_1", "48");
        OLD_ICONS.put("map_2", "45");
        // The value stays padded and the table is applied only once, so "map_3" looks up
        // "icon_02", not "icon_2".
        OLD_ICONS.put("map_3", "02");
        OLD_ICONS.put("map_4", "98");
        // news
        OLD_ICONS.put("news_1", "32");
        OLD_ICONS.put("news_2", "78");
        OLD_ICONS.put("news_3", "33");
        OLD_ICONS.put("news_4", "81");
        // schedule
        OLD_ICONS.put("schedule_1", "13");
        OLD_ICONS.put("schedule_2", "15");
        OLD_ICONS.put("schedule_3", "14");
        OLD_ICONS.put("schedule_4", "12");
        // speakers
        OLD_ICONS.put("speakers_1", "69");
        OLD_ICONS.put("speakers_2", "97");
        OLD_ICONS.put("speakers_3", "72");
        OLD_ICONS.put("speakers_4", "70");
        // sponsors
        OLD_ICONS.put("sponsors_1", "87");
        OLD_ICONS.put("sponsors_2", "96");
        OLD_ICONS.put("sponsors_3", "60");
        OLD_ICONS.put("sponsors_4", "86");
        // twitter
        OLD_ICONS.put("twitter_1", "100");
        OLD_ICONS.put("twitter_2", "100");
        OLD_ICONS.put("twitter_3", "100");
        OLD_ICONS.put("twitter_4", "100");
    }

    /**
     * Holds only static members, so it is never instantiated.
     */
    private FeaturesUtils() { }

    public static int getIconResource(Context context, Feature feature) {
        // feature must not be null, since its icon field is read directly.
        return getIconResource(context, feature.icon);
    }

    public static int getIconResource(Context context, String iconId) {
        int iconResId;
        // TextUtils.isEmpty treats null and "" alike, so both get the default drawable.
        if (TextUtils.isEmpty(iconId)) {
            iconResId = R.drawable.icon_31;
        } else {
            // These fixed names map straight to dedicated drawables and are checked before the
            // legacy table and the runtime lookup.
            switch (iconId) {
                case "attendee":
                    iconResId = R.drawable.icon_72;
                    break;
                case "timeline":
                    iconResId = R.drawable.ic_timeline;
                    break;
                case "events":
                    iconResId = R.drawable.icon_14;
                    break;
                case "eventcode":
                    iconResId = R.drawable.ic_left_menu_enter_code;
                    break;
                case "eventbrite":
                    iconResId = R.drawable.ic_eventbrite;
                    break;
                default:
                    String mappedIconId = OLD_ICONS.containsKey(iconId) ? OLD_ICONS.get(iconId) : iconId;
                    try {
                        iconResId = context.getResources().getIdentifier("icon_" + mappedIconId, "drawable",
                                context.getPackageName());
                        // getIdentifier returns 0 for an unknown name rather than throwing, so 0
                        // is turned into the exception to share the single fallback path below.
                        if (iconResId == 0) throw new Resources.NotFoundException("icon_" + mappedIconId);
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                        // Logs the id as passed in, not the mapped drawable name.
                        Timber.d("can't get icon for: " + iconId);
                        iconResId = R.drawable.icon_31;
                    }
                    break;
            }
        }
        return iconResId;
    }

    public static int getLargeIconResource(Context context, Feature feature) {
        return getLargeIconResource(context, feature.icon);
    }

    public static int getLargeIconResource(Context context, String iconId) {
        int iconResId;
        if (TextUtils.isEmpty(iconId)) {
            iconResId = R.drawable.large_31;
        } else {
            // There are no named cases here, so an id such as "timeline" is looked up as
            // "large_timeline". Because the parameter is reassigned, the log message below shows
            // the mapped suffix.
            if (OLD_ICONS.containsKey(iconId)) {
                iconId = OLD_ICONS.get(iconId);
            }
            try {
                iconResId = context.getResources().getIdentifier("large_" + iconId,
                        "drawable", context.getPackageName());
                // Same 0-to-exception step as in getIconResource, ending in the large default.
                if (iconResId == 0) throw new Resources.NotFoundException("large_" + iconId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                Timber.d("can't get icon for: " + iconId);
                iconResId = R.drawable.large_31;
            }
        }
        return iconResId;
    }
}
