/*
 * A NamedItem whose CREATOR rebuilds a Speaker from a Parcel.
 */
package com.brivivel.android.app.model.features.items;

public class Speaker extends NamedItem {
    public static final Creator<Speaker> CREATOR = creator(Speaker.class);
}
