/*
 * Builds the dependency graph once per process in onCreate, giving it the Application as its
 * context, then starts the reminders before any activity can ask for the component.
 */
package com.brivivel.android.app;

import android.app.Application;

import com.brivivel.android.app.dagger.components.AppStageComponent;
import com.brivivel.android.app.dagger.components.DaggerAppStageComponent;
import com.brivivel.android.app.dagger.modules.AppStageModule;

/**
 * Builds the app's component and sets the reminders going.
 */
public class AppStageApplication extends Application {

    /**
     * Set in onCreate, which runs before any activity is created, so activities reading it through
     * getComponent find it non-null.
     */
    private AppStageComponent mComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        mComponent = DaggerAppStageComponent.builder().appStageModule(new AppStageModule(this)).build();
        mComponent.reminderHelper().updateReminderNotifications();
    }

    public AppStageComponent getComponent() {
        return mComponent;
    }
}
