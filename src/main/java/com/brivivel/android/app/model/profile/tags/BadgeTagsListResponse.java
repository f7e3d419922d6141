/*
 * Declares no fields or methods beyond those of Object.
 */
package com.brivivel.android.app.model.profile.tags;

public class BadgeTagsListResponse {
}
