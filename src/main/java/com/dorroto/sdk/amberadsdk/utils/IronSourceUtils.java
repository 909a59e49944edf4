/*
 * Wraps the IronSource SDK as a lazily created singleton. The constructor installs one global
 * interstitial listener that reposts every event to the main thread and fans it out to the
 * AmberInterstitialAdListeners in listenerList. Adds and removes are also posted to the main
 * handler, so in this code the list is only read or changed on the main thread. initIronSource
 * hooks the passed Activity's resume and pause into IronSource and resolves the app key. It then
 * looks up the advertiser id once in the background and calls itself again to run the actual init,
 * which needs an Activity.
 */
package com.dorroto.sdk.amberadsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorroto.sdk.amberadsdk.config.AdConfigManager;
import com.dorroto.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.ArrayList;
import java.util.List;

public class IronSourceUtils {
    private static IronSourceUtils sINSTANCE;
    private boolean hasInit = false;
    /**
     * Listeners share one IronSource interstitial, so each event goes to all of them in the order
     * they were added.
     */
    private List<AmberInterstitialAdListener> listenerList = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * "un_set" means the advertiser id has not been looked up yet; after the lookup it holds the
     * id or an empty string.
     */
    private String userId = "un_set";

    private IronSourceUtils() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first listener in the list gets the ready ad and the rest get
                        // onError("other used"); with listeners A, B, C, A gets onAdLoaded(null)
                        // while B and C get the error.
                        boolean first = false;
                        for (AmberInterstitialAdListener listener : listenerList) {
                            if (first) {
                                listener.onError("other used");
                            } else {
                                first = true;
                                listener.onAdLoaded(null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onInterstitialAdLoadFailed(final IronSourceError ironSourceError) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A load failure reaches every listener with IronSource's own message.
                        for (AmberInterstitialAdListener listener : listenerList) {
                            listener.onError(ironSourceError.getErrorMessage());
                        }
                    }
                });
            }

            @Override
            public void onInterstitialAdOpened() {
                //do nothing
            }

            @Override
            public void onInterstitialAdClosed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AmberInterstitialAdListener listener : listenerList) {
                            // The IronSource close, impression and click callbacks carry no ad
                            // object, so listeners are given null.
                            listener.onAdClose(null);
                        }
                    }
                });
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AmberInterstitialAdListener listener : listenerList) {
                            listener.onLoggingImpression(null);
                        }
                    }
                });
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                //do nothing
            }

            @Override
            public void onInterstitialAdClicked() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (AmberInterstitialAdListener listener : listenerList) {
                            listener.onAdClicked(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Created on first use under the class lock; since the constructor registers the IronSource
     * listener, that registration happens once.
     */
    public static IronSourceUtils getInstance() {
        if (sINSTANCE == null) {
            synchronized (IronSourceUtils.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new IronSourceUtils();
                }
            }
        }
        return sINSTANCE;
    }

    public void initIronSource(final Context context, final String appKey) {
        Activity activity = null;
        // This runs before the hasInit check, so every Activity passed in, even after init, has
        // its resume and pause forwarded to IronSource until it is destroyed, when the listener
        // removes itself.
        if (context instanceof Activity) {
            activity = (Activity) context;
            AdActivityUtils.getInstance().addListener(activity, new AdActivityUtils.SimpleAdActivityListener() {
                @Override
                public void onActivityResumed(Activity activity) {
                    IronSource.onResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    IronSource.onPause(activity);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    AdActivityUtils.getInstance().removeListener(this);
                }
            });
        }

        if (hasInit) {
            return;
        }
        String appKeyTmp = appKey;
        // Key order is the argument, then the remote config value; with neither, the call returns
        // and nothing is initialized.
        if (TextUtils.isEmpty(appKeyTmp)) {
            String remote = AdConfigManager.getInstance().getIronsourceAppId();
            if (TextUtils.isEmpty(remote)) {
                return;
            } else {
                appKeyTmp = remote;
            }
        }

        //request adId first
        final String finalAppKey = appKeyTmp;
        // The first call looks up the advertiser id off the main thread and then calls this method
        // again. If the id comes back empty, IronSource keeps its own user id.
        if (userId.equals("un_set")) {
            // onPostExecute runs on the main thread and calls initIronSource again with the
            // resolved key; userId is no longer "un_set" by then, so the second pass takes the
            // else branch.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    return IronSource.getAdvertiserId(context);

                }

                @Override
                protected void onPostExecute(String advertiserId) {
                    userId = TextUtils.isEmpty(advertiserId) ? "" : advertiserId;
                    initIronSource(context, finalAppKey);
                }
            }.execute();
        } else {
            // Without an Activity, init is put off and hasInit stays false, so a later call with
            // an Activity can finish it; the advertiser id is already stored and is not fetched
            // again.
            if (activity == null) {
                return;
            }
            // Set before the init calls; the same key starts both the interstitial and the banner
            // units.
            hasInit = true;
            IronSource.shouldTrackNetworkState(context, true);
            if (!TextUtils.isEmpty(userId)) {
                IronSource.setUserId(userId);
            }
            IronSource.init(activity, appKeyTmp, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.init(activity, appKeyTmp, IronSource.AD_UNIT.BANNER);
        }
    }

    /**
     * Posted to the main thread so the add happens in order with event dispatch and never during
     * an iteration over listenerList.
     */
    public void addInterstitialListener(final AmberInterstitialAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listenerList.add(listener);
            }
        });
    }

    public void removeInterstitialListener(final AmberInterstitialAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listenerList.remove(listener);
            }
        });
    }


}
