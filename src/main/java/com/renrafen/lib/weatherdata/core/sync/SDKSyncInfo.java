/*
 * Holds a package name and an SDK code, printed by toString as "packageName:x;sdkCode:n".
 */
package com.renrafen.lib.weatherdata.core.sync;

public class SDKSyncInfo {
    public String packageName; //包名

    public int sdkCode; //sdk版本

    public SDKSyncInfo() {
    }

    public SDKSyncInfo(String packageName) {
        this.packageName = packageName;
        // The no-arg constructor leaves sdkCode at 0.
        sdkCode = 2;
    }

    public String toString(){
        return "packageName:"+packageName+";sdkCode:"+sdkCode;
    }
}
