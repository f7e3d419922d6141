/*
 * Gives every caller one shared Observable of the parsed bundled configuration.
 */
package com.brivivel.android.app.providers;

import android.content.Context;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.model.config.AppStageConfig;
import com.brivivel.confz9c0r4.R;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.inject.Inject;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The bundled app configuration (raw resource app_config), read once when first asked for.
 */
@AppStageScope
public class HoustonProvider {

    private final Observable<AppStageConfig> mConfig;

    @Inject
    public HoustonProvider(Context context, ObjectMapper mapper) {
        // fromCallable delays the read until the first subscription, and subscribeOn(io) keeps the
        // resource read off the caller's thread. cache() then replays the parsed config, or the
        // error, to later subscribers without reading the resource again.
        mConfig = Observable.fromCallable(() -> mapper.readValue(
                context.getResources().openRawResource(R.raw.app_config), AppStageConfig.class))
                .subscribeOn(Schedulers.io())
                .cache();
    }

    public Observable<AppStageConfig> getApplicationConfig() {
        return mConfig;
    }
}
