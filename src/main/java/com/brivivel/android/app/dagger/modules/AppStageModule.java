/*
 * Dagger module that turns the Application into the app's shared objects: networking clients built
 * on one HTTP client and one JSON mapper, an analytics helper, a main-thread Handler, preferences,
 * and qualified ids and flags read from resources. Provisions marked @AppStageScope are built once
 * per component, and the rest run again on every injection.
 */
package com.brivivel.android.app.dagger.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.brivivel.android.app.dagger.AppStageScope;
import com.brivivel.android.app.dagger.annotations.ApiKey;
import com.brivivel.android.app.dagger.annotations.AppId;
import com.brivivel.android.app.dagger.annotations.AppStageId;
import com.brivivel.android.app.dagger.annotations.BriefcaseEventId;
import com.brivivel.android.app.dagger.annotations.EventId;
import com.brivivel.android.app.dagger.annotations.ForApplication;
import com.brivivel.android.app.dagger.annotations.IsSingle;
import com.brivivel.android.app.keen.KeenHelper;
import com.brivivel.android.app.rest.BuilderClient;
import com.brivivel.android.app.rpc.RpcApiClient;
import com.brivivel.confz9c0r4.R;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.threetenbp.ThreeTenModule;
import com.squareup.okhttp.OkHttpClient;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.JacksonConverter;

/**
 * The app's settings (values resources) and its shared objects.
 */
@Module
public class AppStageModule {

    /**
     * Serves as the injected Context and as the source of every resource value provided below.
     */
    private final Application mApplication;

    public AppStageModule(Application application) {
        mApplication = application;
    }

    @Provides
    Context provideContext() {
        return mApplication;
    }

    @Provides
    @ForApplication
    SharedPreferences provideSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mApplication);
    }

    /**
     * Lets the default preferences be injected without the qualifier; both bindings come from the
     * same default-preferences call.
     */
    @Provides
    SharedPreferences providePlainSharedPreferences(@ForApplication SharedPreferences preferences) {
        return preferences;
    }

    @Provides
    @AppStageScope
    ObjectMapper provideObjectMapper() {
        // Reads the java.time backport types through ThreeTenModule, skips JSON properties that
        // have no matching field, writes beans without properties instead of failing, and writes
        // dates as text rather than numbers.
        return new ObjectMapper()
                .registerModule(new ThreeTenModule())
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    /**
     * Scoped, so the RPC and REST clients share one HTTP client.
     */
    @Provides
    @AppStageScope
    OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }

    /**
     * Unscoped: each injection gets a new Handler that posts to the main thread.
     */
    @Provides
    Handler provideHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Provides
    @AppStageScope
    RpcApiClient provideRpcApiClient(OkHttpClient client, ObjectMapper mapper) {
        // The RPC endpoint URL comes from the rpc_url string resource.
        return new RpcApiClient(client, mapper, mApplication.getString(R.string.rpc_url));
    }

    @Provides
    @AppStageScope
    BuilderClient provideBuilderClient(OkHttpClient client, ObjectMapper mapper) {
        // Creates the Retrofit implementation of BuilderClient against builder_url; requests go
        // through the shared HTTP client and bodies are converted with the shared mapper.
        return new RestAdapter.Builder()
                .setEndpoint(mApplication.getString(R.string.builder_url))
                .setClient(new OkClient(client))
                .setConverter(new JacksonConverter(mapper))
                .build()
                .create(BuilderClient.class);
    }

    @Provides
    @AppStageScope
    KeenHelper provideKeenHelper() {
        // The project id, write key and base URL all come from string resources.
        return new KeenHelper(mApplication.getString(R.string.keen_project_id),
                mApplication.getString(R.string.keen_write_key), mApplication.getString(R.string.keen_url));
    }

    @Provides
    @AppId
    String provideAppId() {
        return mApplication.getString(R.string.app_id);
    }

    @Provides
    @ApiKey
    String provideApiKey() {
        return mApplication.getString(R.string.api_key);
    }

    @Provides
    @EventId
    String provideEventId() {
        return mApplication.getString(R.string.event_id);
    }

    @Provides
    @AppStageId
    String provideAppStageId() {
        return mApplication.getString(R.string.app_stage_id);
    }

    @Provides
    @BriefcaseEventId
    String provideBriefcaseEventId() {
        return mApplication.getString(R.string.briefcase_event_id);
    }

    /**
     * Read from a bool resource, so its value can differ between resource configurations.
     */
    @Provides
    @IsSingle
    boolean provideIsSingle() {
        return mApplication.getResources().getBoolean(R.bool.is_single);
    }
}
