// Stand-in for Google Play services' InstanceID (com.google.android.gms.iid), which is not
// available to this build: one random id per install, kept in the app's private preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private final SharedPreferences mPrefs;

    private InstanceID(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getSharedPreferences("instance_id", Context.MODE_PRIVATE));
    }

    public String getId() {
        synchronized (InstanceID.class) {
            String id = mPrefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                mPrefs.edit().putString("id", id).commit();
            }
            return id;
        }
    }
}
