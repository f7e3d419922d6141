package com.brivivel.android.app.utils;

import com.brivivel.android.app.dagger.components.AppStageComponent;

/**
 * A fragment that asks the app's component for its members; BaseAppFragment calls this.
 */
public interface AppStageInjectable {
    void injectMembers(AppStageComponent appStageComponent);
}
