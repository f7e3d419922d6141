/*
 * A quick poll timeline item that carries only its id.
 */
package com.brivivel.android.app.model.timeline.quickpoll;

public class QuickPollTimeLineItem {
    public String id;
}
