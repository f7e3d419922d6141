/*
 * Declares no fields or methods beyond those of Object.
 */
package com.brivivel.android.app.model.timeline;

public class TimelineDetails {
}
