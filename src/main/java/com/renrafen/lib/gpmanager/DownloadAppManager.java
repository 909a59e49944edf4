/*
 * Builds an app-store link for a package and starts a view intent for it, logging instead of
 * throwing when no app can open it; one lazily made instance is shared.
 */
package com.renrafen.lib.gpmanager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens an app's page in the app store.
 */
public class DownloadAppManager {
    private static final String TAG = "DownloadAppManager";
    private static DownloadAppManager sInstance;

    private DownloadAppManager() {
    }

    public static synchronized DownloadAppManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadAppManager();
        }
        return sInstance;
    }

    /**
     * from names the place the download started from; it is sent as the store link's referrer.
     */
    public void downloadApp(Context context, String pkg, String from) {
        // The link carries the package as id and the origin as the referrer, e.g. pkg x and from y
        // give id=x and referrer utm_source=y.
        Uri uri = Uri.parse("market://details").buildUpon()
                .appendQueryParameter("id", pkg)
                .appendQueryParameter("referrer", "utm_source=" + from)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "downloadApp: no app store for " + pkg);
        }
    }
}
