/*
 * A list of badges; ReactiveDataFacade takes the first one as this user's badge.
 */
package com.brivivel.android.app.model.profile;

import java.util.List;

public class BadgeListResponse {
    public List<Badge> items;
}
