/*
 * Persists the feedback settings object under KEY_FEEDBACK_SETTINGS and refreshes it from the
 * builder client for the current app stage.
 */
package com.brivivel.android.app.providers.datasets;

import android.content.SharedPreferences;
import android.os.Handler;

import com.brivivel.android.app.dagger.annotations.AppStageId;
import com.brivivel.android.app.model.requestademo.FeedbackSettings;
import com.brivivel.android.app.rest.BuilderClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;

import timber.log.Timber;

public class FeedbackSettingsReactiveDataset extends ReactivePersistentDataset<FeedbackSettings, Void> {

    public static final String KEY_FEEDBACK_SETTINGS = "feedback_settings";

    @Inject
    @AppStageId
    protected String appStageId;
    @Inject
    protected BuilderClient builderClient;

    @Inject
    public FeedbackSettingsReactiveDataset(SharedPreferences preferences, ObjectMapper objectMapper,
                                           Handler handler) {
        super(
                KEY_FEEDBACK_SETTINGS,
                preferences,
                objectMapper.getTypeFactory().uncheckedSimpleType(FeedbackSettings.class),
                objectMapper,
                handler
        );
    }

    /**
     * Ignores the current value and the Void action, so each refresh asks builderClient for
     * appStageId's settings. Both fields are field-injected and are only present after injection.
     * A failed request is logged and replaced by a default FeedbackSettings, so subscribers get
     * that object instead of an error.
     */
    @Override
    protected Observable<FeedbackSettings> fetchData(FeedbackSettings currentValue, Void nothing) {
        return builderClient.feedbackSettings(appStageId)
                .onErrorReturn(throwable -> {
                    Timber.e(throwable, "failed to update feedback settings");
                    return new FeedbackSettings();
                });
    }
}
