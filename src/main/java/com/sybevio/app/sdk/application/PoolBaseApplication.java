/*
 * At application start, flags the channel singleton to use OAID and then initializes the OAID
 * library; an exception from either step is logged under "poolsdk" and does not stop startup.
 */
package com.sybevio.app.sdk.application;

import android.app.Application;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.sybevio.app.sdk.PoolProxyChannel;

public class PoolBaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PoolProxyChannel.getInstance().isUseOaid = true;
            //need init!!
            JLibrary.InitEntry(this);
        } catch (Exception e) {
            Log.e("poolsdk", "OAID JLibrary.InitEntry error:" + e.getMessage());
        }
    }
}
