/*
 * Answers, for a given Context, which sync info describes this app, the group's main app and the
 * whole group, along with the group id and version.
 */
package com.renrafen.lib.weatherdata.core.sync;

import android.content.Context;

import java.util.List;

/**
 * 同组应用之间的同步信息
 */
public interface ISyncManage {
    SDKSyncInfo getMeSyncInfo(Context context);

    String getGroupId(Context context);

    int getVersion(Context context);

    /**
     * 主 app 的同步信息，数据以主 app 的 ContentProvider 为准
     */
    SDKSyncInfo getMainSyncInfo(Context context);

    List<SDKSyncInfo> getAllSyncInfo(Context context);
}
