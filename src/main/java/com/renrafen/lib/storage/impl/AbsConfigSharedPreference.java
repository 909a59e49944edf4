/*
 * Typed get and set helpers over a SharedPreferences file. The subclass supplies the file's name
 * and mode for each Context. The file is looked up again on every call, so getTabName and
 * getTabMode may answer differently for different contexts.
 */
package com.renrafen.lib.storage.impl;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings kept in the SharedPreferences file that the subclass names.
 */
public abstract class AbsConfigSharedPreference {

    /**
     * The context is not stored; each accessor takes its own.
     */
    public AbsConfigSharedPreference(Context context) {
    }

    protected abstract String getTabName(Context context);

    protected abstract int getTabMode(Context context);

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(getTabName(context), getTabMode(context));
    }

    protected String getConfig(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    protected boolean getConfig(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    protected int getConfig(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    protected void setConfig(Context context, String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so an
        // immediate read sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    protected void setConfig(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }
}
