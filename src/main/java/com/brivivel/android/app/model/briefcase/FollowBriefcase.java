/*
 * A briefcase whose type is "follow"; its attrs give the followed target by id.
 */
package com.brivivel.android.app.model.briefcase;

public class FollowBriefcase extends Briefcase {
    public Attrs attrs;

    public static class Attrs {
        public String targetId;
    }

    public FollowBriefcase() {
        type = "follow";
    }
}
