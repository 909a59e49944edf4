/*
 * Base ISyncManage that answers from manifest meta-data through MetaUtil and always reports
 * version 2. None of its methods read their Context argument.
 */
package com.renrafen.lib.weatherdata.core.sync;

import android.content.Context;

public abstract class SDKSyncManager implements ISyncManage {

    public static final int SDKCONTEXT_VERSION =2; //自身的SDKCONTEXT_VERSION

    private volatile SDKSyncInfo mInfo;

    @Override
    public SDKSyncInfo getMeSyncInfo(Context context) {
        // Double-checked locking on the volatile field builds the info once per instance. Its
        // packageName is the manifest ApplicationId value.
        if(mInfo == null){
            synchronized (this){
                if(mInfo == null){
                    String appId = MetaUtil.getMetaAppId();
                    mInfo = new SDKSyncInfo(appId);
                }
            }
        }
        return mInfo;
    }

    @Override
    public String getGroupId(Context context) {
        return MetaUtil.getMetaGroupId();
    }

    @Override
    public int getVersion(Context context) {
        return SDKCONTEXT_VERSION;
    }
}
