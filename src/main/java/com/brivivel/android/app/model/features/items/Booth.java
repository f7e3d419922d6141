package com.brivivel.android.app.model.features.items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A booth of an interactive map. links are the ids of its items (speakers, exhibitors, sponsors,
 * sessions); x, y, width and height are its rectangle on the map image, in image pixels.
 */
public class Booth implements Parcelable {
    public String id, name, number;
    public String[] links;
    public int x, y, width, height;

    public static final Creator<Booth> CREATOR = new Creator<Booth>() {
        @Override
        public Booth createFromParcel(Parcel in) {
            Booth booth = new Booth();
            booth.id = in.readString();
            booth.name = in.readString();
            booth.number = in.readString();
            booth.links = in.createStringArray();
            booth.x = in.readInt();
            booth.y = in.readInt();
            booth.width = in.readInt();
            booth.height = in.readInt();
            return booth;
        }

        @Override
        public Booth[] newArray(int size) {
            return new Booth[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(number);
        dest.writeStringArray(links);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
