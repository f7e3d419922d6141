/*
 * A model type with no fields and no behaviour of its own.
 */
package com.brivivel.android.app.model;

public class Rating {
}
