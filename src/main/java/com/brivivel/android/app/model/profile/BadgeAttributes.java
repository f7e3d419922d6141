/*
 * Declares no fields or methods beyond those of Object.
 */
package com.brivivel.android.app.model.profile;

public class BadgeAttributes {
}
