/*
 * Reads the host app's manifest meta-data values "ApplicationId" and "GroupId" through the package
 * manager. It uses the Context held by SDKContext. Each value is cached in its own static field,
 * so later calls skip the lookup. The two getters work the same way, and neither needs the other
 * to be called first.
 */
package com.renrafen.lib.weatherdata.core.sync;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.renrafen.lib.weatherdata.core.SDKContext;

/**
 * meta-data android:name="ApplicationId" android:value="${SDKApplicationId}"  -- 所有工程都有
 * meta-data android:name="GroupId" android:value="${SDKGroupId}"
 */

public class MetaUtil {
    private static final String META_APPID="ApplicationId";
    private static final String META_GROUPID="GroupId";

    /**
     * Both caches start empty. An empty or null value counts as not yet loaded, so a missing key
     * is looked up again on the next call.
     */
    private static String META_APPID_INFO="";
    private static String META_GROUP_INFO="";

    public final static String getMetaAppId(){
        if(!TextUtils.isEmpty(META_APPID_INFO)){
            return META_APPID_INFO;
        }

        Context context =  SDKContext.getContext();
        // Throws instead of returning, so SDKContext must hold a Context before either getter
        // runs.
        if(context == null){
            throw new RuntimeException("未初始化正确的Context LitePalApplication.getContext();或者修改使用正确的Context");
        }

        try {
            // If the key is absent, getString yields null, which is stored and returned. Any
            // exception is logged and leaves the cache as it was, so the caller gets "" the first
            // time.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                META_APPID_INFO = appInfo.metaData.getString(META_APPID);
            }
        } catch (Exception e) {
            Log.e("MetaUtil","AndroidManifest.xml 中未配置meta-data android:name=\"APP_ID\"");
        }

        return META_APPID_INFO;
    }

    public final static String getMetaGroupId(){
        if(!TextUtils.isEmpty(META_GROUP_INFO)){
            return META_GROUP_INFO;
        }

        Context context =  SDKContext.getContext();
        if(context == null){
            throw new RuntimeException("未初始化正确的Context LitePalApplication.getContext();或者修改使用正确的Context");
        }

        try {
            // Same lookup as getMetaAppId, but it reads the GroupId key.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                META_GROUP_INFO = appInfo.metaData.getString(META_GROUPID);
            }
        } catch (Exception e) {
            Log.e("MetaUtil","AndroidManifest.xml 中未配置meta-data android:name=\"GROUP_ID\"");
        }


        return META_GROUP_INFO;
    }



}
