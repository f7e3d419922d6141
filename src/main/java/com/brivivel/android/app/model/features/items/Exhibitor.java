/*
 * A NamedItem whose CREATOR rebuilds an Exhibitor from a Parcel.
 */
package com.brivivel.android.app.model.features.items;

public class Exhibitor extends NamedItem {
    public static final Creator<Exhibitor> CREATOR = creator(Exhibitor.class);
}
