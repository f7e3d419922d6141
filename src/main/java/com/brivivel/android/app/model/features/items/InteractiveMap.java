/*
 * One map of the interactive map feature, with its id, title, image URL and booths. It can be
 * passed between Android components as a Parcelable.
 */
package com.brivivel.android.app.model.features.items;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InteractiveMap implements Parcelable {
    public String id, title, imageUrl;
    public List<Booth> booths;

    public static final Creator<InteractiveMap> CREATOR = new Creator<InteractiveMap>() {
        @Override
        public InteractiveMap createFromParcel(Parcel in) {
            InteractiveMap map = new InteractiveMap();
            map.id = in.readString();
            map.title = in.readString();
            map.imageUrl = in.readString();
            // Reads in the same order as writeToParcel writes. If only one side is changed, every
            // later field is read from the wrong place.
            map.booths = in.createTypedArrayList(Booth.CREATOR);
            return map;
        }

        @Override
        public InteractiveMap[] newArray(int size) {
            return new InteractiveMap[size];
        }
    };

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        // writeTypedList writes each booth through Booth.writeToParcel, and the CREATOR reads the
        // booths back through Booth.CREATOR.
        dest.writeTypedList(booths);
    }
}
