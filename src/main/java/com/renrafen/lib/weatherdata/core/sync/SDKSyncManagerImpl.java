/*
 * Treats the group as a single member. The main info and the full list both come from
 * getMeSyncInfo, so the list always holds exactly one entry.
 */
package com.renrafen.lib.weatherdata.core.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的同步管理：组内只有自己，自己就是主 app
 */
public class SDKSyncManagerImpl extends SDKSyncManager {

    public SDKSyncManagerImpl() {
    }

    @Override
    public SDKSyncInfo getMainSyncInfo(Context context) {
        return getMeSyncInfo(context);
    }

    @Override
    public List<SDKSyncInfo> getAllSyncInfo(Context context) {
        // A new list is built on every call, so callers may change it freely.
        List<SDKSyncInfo> list = new ArrayList<>();
        list.add(getMeSyncInfo(context));
        return list;
    }
}
