/*
 * Application subclass whose onCreate only calls the framework's onCreate, adding no setup of its
 * own.
 */
package com.sybevio.app.sdk.application;

import android.app.Application;

public class PoolSDKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
