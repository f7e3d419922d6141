/*
 * Launcher activity that puts the interactive map screen into its content area on first creation.
 */
package com.brivivel.android.app.activities;

import android.os.Bundle;

import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.guide.InteractiveMapHostFragment;

/**
 * The launcher: opens the map screen.
 */
public class MainActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the shown fragment itself, so adding one
        // again would stack a second copy.
        if (savedInstanceState == null) {
            switchContent(new InteractiveMapHostFragment());
        }
    }
}
