/*
 * Reads the pool SDK configuration on app start, then uses two of its keys to set up an ad-action
 * tracker and reports an app-start action.
 */
package com.sybevio.publicsdk.application;

import com.sybevio.app.sdk.application.PoolBaseApplication;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.qq.gdt.action.GDTAction;

public class PoolSDKApplication extends PoolBaseApplication
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        // This must come before getConfigByKey, which reads the data loaded here.
        PoolSdkConfig.readPoolSdkConfigData(this);

        // 广点通初始化
        GDTAction.init(this, PoolSdkConfig.getConfigByKey("UserActionSetID"), PoolSdkConfig.getConfigByKey("AppSecretKey"));
        // 广点通上报action
        GDTAction.logAction("START_APP");
    }
}
