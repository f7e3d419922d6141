/*
 * Has no fields, so the app's mapper, which ignores unknown properties, reads any JSON object into
 * an empty instance.
 */
package com.brivivel.android.app.model.ads;

public class AdsListResponse {
}
