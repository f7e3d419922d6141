/*
 * Declares no fields; BuilderClient returns it for the feedback settings.
 */
package com.brivivel.android.app.model.requestademo;

public class FeedbackSettings {
}
