/*
 * Retrofit fills {id} in the GET path with the app stage id and gives back the feedback settings
 * as an Observable.
 */
package com.brivivel.android.app.rest;

import com.brivivel.android.app.model.requestademo.FeedbackSettings;

import retrofit.http.GET;
import retrofit.http.Path;
import rx.Observable;

/**
 * The builder's REST API.
 */
public interface BuilderClient {

    @GET("/appstages/{id}/feedback-settings")
    Observable<FeedbackSettings> feedbackSettings(@Path("id") String appStageId);
}
