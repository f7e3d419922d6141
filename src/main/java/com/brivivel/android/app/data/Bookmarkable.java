package com.brivivel.android.app.data;

/**
 * An item that can be followed (bookmarked) with a follow briefcase.
 */
public interface Bookmarkable {
    String getId();
}
