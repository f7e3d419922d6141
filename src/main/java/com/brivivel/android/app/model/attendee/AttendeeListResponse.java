/*
 * Has no fields, so the app's mapper reads any JSON object into an empty instance.
 */
package com.brivivel.android.app.model.attendee;

public class AttendeeListResponse {
}
