/*
 * A schedule session with an id, a title and a start time, which can be passed in a Parcel.
 */
package com.brivivel.android.app.model.features.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.threeten.bp.LocalDateTime;

/**
 * A schedule session. In a Parcel the start time travels as its ISO string (null stays null).
 */
public class Session implements Parcelable {
    public String id, title;
    public LocalDateTime startTime;

    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel in) {
            Session session = new Session();
            session.id = in.readString();
            session.title = in.readString();
            String start = in.readString();
            // parse accepts the ISO-8601 text that toString produces in writeToParcel, so the
            // round trip keeps the same value.
            session.startTime = start == null ? null : LocalDateTime.parse(start);
            return session;
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public String getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id, then the title, then the start time: the order the CREATOR reads them back in.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(startTime == null ? null : startTime.toString());
    }
}
