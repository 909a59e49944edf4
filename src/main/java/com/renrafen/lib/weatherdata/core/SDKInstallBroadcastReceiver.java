/*
 * Listens for package-removed broadcasts. When the removed package matches either the main
 * content-provider config or any known config, it asks SDKContext to choose the main app again.
 * Other actions, a null intent or an intent without data are ignored.
 */
package com.renrafen.lib.weatherdata.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.utils.LogUtil;

/**
 * 监听应用卸载，同组的应用被卸载时重新选择主 app
 */
public class SDKInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        // In a package: URI, the scheme-specific part is the bare package name.
        String packageName = data.getSchemeSpecificPart();
        LogUtil.logText("sdk_sync", "SDKInstallBroadcastReceiver", "removed " + packageName);
        SDKContentProvider.ContentProviderUriUtil util = SDKContentProvider.ContentProviderUriUtil.getInstance(context);
        SDKContentProvider.ContentProviderUriUtil.ContentProviderConfig removed =
                new SDKContentProvider.ContentProviderUriUtil.ContentProviderConfig(packageName);
        if (removed.equals(util.getMainContentProviderConfig())
                || util.getAllContentProviderConfig().contains(removed)) {
            SDKContext.getInstance().resetMainApp();
        }
    }
}
