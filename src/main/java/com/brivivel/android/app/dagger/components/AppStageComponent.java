/*
 * Dagger component over AppStageModule: it fills the injected fields of the two map fragments and
 * hands shared objects to code that pulls them directly, such as the application at start.
 */
package com.brivivel.android.app.dagger.components;

import android.content.SharedPreferences;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.modules.AppStageModule;
import com.brivivel.android.app.fragments.guide.InteractiveMapFragment;
import com.brivivel.android.app.fragments.guide.InteractiveMapHostFragment;
import com.brivivel.android.app.persistance.BriefcaseHelper;
import com.brivivel.android.app.providers.HoustonProvider;
import com.brivivel.android.app.providers.ReactiveDataFacade;
import com.brivivel.android.app.providers.ReminderHelper;
import com.brivivel.android.app.providers.SocialProvider;
import com.brivivel.android.app.providers.datasets.ChatReactiveDataset;
import com.brivivel.android.app.providers.datasets.FeedbackSettingsReactiveDataset;
import com.brivivel.android.app.providers.datasets.TimelinePollsReactiveDataset;
import com.brivivel.android.app.utils.FlowUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import dagger.Component;

@AppStageScope
@Component(modules = AppStageModule.class)
public interface AppStageComponent {

    /**
     * InteractiveMapHostFragment calls this from injectMembers, which BaseAppFragment runs during
     * onCreate.
     */
    void inject(InteractiveMapFragment fragment);

    void inject(InteractiveMapHostFragment fragment);

    HoustonProvider houstonProvider();

    ReminderHelper reminderHelper();

    FlowUtils flowUtils();

    BriefcaseHelper briefcaseHelper();

    SocialProvider socialProvider();

    ReactiveDataFacade reactiveDataFacade();

    ChatReactiveDataset chatDataset();

    TimelinePollsReactiveDataset timelinePollsDataset();

    FeedbackSettingsReactiveDataset feedbackSettingsDataset();

    /**
     * Returns the one scoped mapper that the RPC and REST clients are also built with.
     */
    ObjectMapper objectMapper();

    /**
     * The qualifier must match the module's binding; it yields the default shared preferences.
     */
    @ForApplication
    SharedPreferences sharedPreferences();
}
