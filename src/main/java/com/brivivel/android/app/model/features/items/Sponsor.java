/*
 * A NamedItem whose CREATOR rebuilds a Sponsor from a Parcel.
 */
package com.brivivel.android.app.model.features.items;

public class Sponsor extends NamedItem {
    public static final Creator<Sponsor> CREATOR = creator(Sponsor.class);
}
