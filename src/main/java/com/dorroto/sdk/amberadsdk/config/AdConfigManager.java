/*
 * Reads the ad units from the config asset once, on the first call to getAdDataList or
 * getLoadMethod, and serves them from memory afterwards. The JSON holds an app_id and a units
 * object. Each unit lists its sources in chain order, which become AdData objects (with FlowAdData
 * for sources carrying a flow object), plus an optional load_method. Both public readers are
 * synchronized, so the lazy load runs on one thread at a time.
 */
package com.dorroto.sdk.amberadsdk.config;

import android.content.Context;

import com.dorroto.sdk.amberadsdk.data.AdData;
import com.dorroto.sdk.amberadsdk.data.FlowAdData;
import com.dorroto.sdk.amberadsdk.utils.AmberAdLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the ad configuration; the per-network ids here are the fallbacks used when a controller is
 * given none. The sources of each ad unit come from the config file in the app's assets.
 */
public class AdConfigManager {
    private static final AdConfigManager sInstance = new AdConfigManager();

    private String appMonetAppId;
    private String ironsourceAppId;
    private String moPubPlacementId;
    private String pubNativeAppId;

    private static final String CONFIG_FILE = "amber_ad_config.json";
    private String configAppId;
    /**
     * Null until the first load. It is set to an empty map before parsing, so a failed read is not
     * retried and keeps whatever units were parsed before the failure.
     */
    private Map<String, List<AdData>> unitSources;
    private Map<String, Integer> unitLoadMethods;

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return sInstance;
    }

    public String getAppMonetAppId() {
        return appMonetAppId;
    }

    public String getIronsourceAppId() {
        return ironsourceAppId;
    }

    public String getMoPubPlacementId() {
        return moPubPlacementId;
    }

    public String getPubNativeAppId() {
        return pubNativeAppId;
    }

    /**
     * The sources of the unit in the order its chain runs them; empty for a unit the config lacks
     * or another app's unit.
     */
    public synchronized List<AdData> getAdDataList(Context context, String amberAppId, String amberUnitId) {
        load(context);
        // The app id must match the config's. For example, a unit of another app gets the empty
        // list even if its id is in the file, and a null app id never matches.
        List<AdData> sources = amberAppId != null && amberAppId.equals(configAppId) ? unitSources.get(amberUnitId)
                : null;
        // Returns a new empty list on each miss; a hit returns the map's own list.
        return sources != null ? sources : new ArrayList<AdData>();
    }

    /**
     * How the unit's chain runs: 3 parallel-replace, 2 parallel, anything else serial.
     */
    public synchronized int getLoadMethod(Context context, String amberUnitId) {
        load(context);
        Integer loadMethod = unitLoadMethods.get(amberUnitId);
        // Units missing from the config default to 1, the serial method.
        return loadMethod != null ? loadMethod : 1;
    }

    private void load(Context context) {
        if (unitSources != null) {
            return;
        }
        unitSources = new HashMap<>();
        unitLoadMethods = new HashMap<>();
        try {
            // A missing asset throws IOException; a malformed file, a missing units object, or a
            // unit without sources or a source without platform throws JSONException. Both end in
            // the log below.
            JSONObject config = new JSONObject(readAsset(context, CONFIG_FILE));
            // Every AdData gets this config-level app id as its amberAppId, which getAdDataList
            // also compares against.
            configAppId = config.optString("app_id");
            JSONObject units = config.getJSONObject("units");
            for (Iterator<String> it = units.keys(); it.hasNext(); ) {
                String unitId = it.next();
                JSONObject unit = units.getJSONObject(unitId);
                JSONArray array = unit.getJSONArray("sources");
                List<AdData> sources = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject source = array.getJSONObject(i);
                    // Only a source with a flow object gets FlowAdData. Its msg object is kept as
                    // JSON text for later parsing, or null when absent.
                    JSONObject flow = source.optJSONObject("flow");
                    FlowAdData flowAdData = null;
                    if (flow != null) {
                        JSONObject msg = flow.optJSONObject("msg");
                        flowAdData = new FlowAdData(flow.optString("icon_img"), flow.optString("main_img"),
                                flow.optString("jump_link"), msg == null ? null : msg.toString());
                    }
                    // platform is required; style defaults to 0 and the ids to empty strings when
                    // absent.
                    sources.add(new AdData(source.getInt("platform"), source.optInt("style"), configAppId,
                            source.optString("app_id"), source.optString("placement_id"), flowAdData));
                }
                unitSources.put(unitId, sources);
                // A unit without load_method gets 1, the serial method.
                unitLoadMethods.put(unitId, unit.optInt("load_method", 1));
            }
        } catch (IOException | JSONException e) {
            AmberAdLog.e("ad config not read: " + e);
        }
    }

    private static String readAsset(Context context, String name) throws IOException {
        // Reads the whole asset in 4 KB chunks and decodes it as UTF-8; try-with-resources closes
        // the stream on failure too.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
