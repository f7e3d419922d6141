// Stand-in for Crashlytics (com.crashlytics.android), which is not available to this build:
// it only keeps the user identifier it is given.
package com.crashlytics.android;

public class Crashlytics {

    public static volatile String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }
}
