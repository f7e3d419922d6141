/*
 * A user profile that holds only whether the user is banned.
 */
package com.brivivel.android.app.model.profile;

public class Profile {
    public boolean isBanned;
}
