/*
 * Starts the MoPub SDK with a placement id taken from the argument or, when that is empty, from
 * remote config, then applies the user's data-collection choice. If the user refused data
 * collection, the Google Play Services mediated network is configured with npa=1. Once init
 * finishes, an EEA user's consent is revoked or granted to match that choice. There is no init
 * flag here, so every call reaches MoPub.initializeSdk.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.statistical.privacy.PrivacyManager;
import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.util.HashMap;
import java.util.Map;

public class MoPubUtils {
    private static final MoPubUtils sInstance = new MoPubUtils();
    /**
     * Cleared only after consent has been pushed for an EEA user, so for other users the EEA check
     * runs again on each completed init.
     */
    private volatile boolean justOneTime = true;

    private MoPubUtils() {
    }

    public static MoPubUtils getInstance() {
        return sInstance;
    }

    public void init(final Context context, String inMoPubPlacementId) {
        String moPubPlacementId = inMoPubPlacementId;
        if (TextUtils.isEmpty(moPubPlacementId)) {
            moPubPlacementId = AdConfigManager.getInstance().getMoPubPlacementId();
            if (TextUtils.isEmpty(moPubPlacementId)) {
                return;
            }
        }

        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(moPubPlacementId);

        if (PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context)) {
            Map<String, String> extras = new HashMap<>();
            extras.put("npa", "1");
            builder.withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration.class.getName(), extras);
        }
        MoPub.initializeSdk(context, builder.build(), new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                if (justOneTime && EEAUserChecker.isEEAUser(context)) {
                    justOneTime = false;
                    PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
                    if (personalInfoManager != null) {
                        // The same refusal check that chose npa=1 decides here between revoking
                        // and granting consent.
                        if (PrivacyManager.getInstance().isUserRefusedAuthorizeDataCollection(context)) {
                            personalInfoManager.revokeConsent();
                        } else {
                            personalInfoManager.grantConsent();
                        }
                    }
                }
            }
        });
    }
}
