/*
 * The root of the app configuration; its details and features sit under data.
 */
package com.brivivel.android.app.model.config;

public class AppStageConfig {
    public ConfigDetails data;
}
