package com.brivivel.android.app.model.features.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivivel.android.app.data.Bookmarkable;

import java.lang.reflect.Array;

/**
 * An item of the guide known by its id and name: a speaker, an exhibitor or a sponsor.
 */
public abstract class NamedItem implements Parcelable, Bookmarkable {
    public String id, name;

    /** The CREATOR of a subclass: reads what writeToParcel wrote into a new instance of type. */
    static <T extends NamedItem> Creator<T> creator(final Class<T> type) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel in) {
                try {
                    T item = type.newInstance();
                    item.id = in.readString();
                    item.name = in.readString();
                    return item;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
