/*
 * Three social network constants, each named in lower case.
 */
package com.brivivel.android.app.model;

public enum SocialNetwork {
    facebook, twitter, linkedin
}
