// Stand-in for MoPub (SdkInitializationListener): told when MoPub.initializeSdk is done.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
