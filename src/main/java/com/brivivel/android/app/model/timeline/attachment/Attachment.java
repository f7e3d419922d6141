/*
 * The base class of Mention; it declares no fields or methods itself.
 */
package com.brivivel.android.app.model.timeline.attachment;

public class Attachment {
}
