/*
 * Turns a geocoding JSON reply into CityData objects. The string overload checks that status is OK
 * and that a data array is present, then hands the array to the array overload. That overload
 * builds one CityData per element with creatorData. A parse error, a status other than OK or a
 * missing data array yields null, while a reply with an empty array yields an empty list.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.extra.Logger;
import com.renrafen.lib.weatherdata.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助类 用于根据网络数据 生成CityData对象
 */
class CityDataFactory {

	static List<CityData> creatorDatas(Context context, String search, String dataString) {
		LogUtil.log(context, CityDataFactory.class, "creatorDatas", dataString);
		try {
			JSONObject object = new JSONObject(dataString);
			String status = object.optString("status");

			// The status comparison ignores case, so "ok" and "OK" both pass; any other status
			// falls through to the null return.
			if (!TextUtils.isEmpty(status)
					&& status.toLowerCase().equals("OK".toLowerCase())
					&& object.has("data")) {
				JSONArray data = object.optJSONArray("data");
				return creatorDatas(context, search, data);
			}
		} catch (JSONException e) {
			LogUtil.log(context, CityDataFactory.class, "creatorDatas", e.toString());
		}
		return null;
	}

	static List<CityData> creatorDatas(Context context, String search, JSONArray dataArray) {
		LogUtil.log(context, CityDataFactory.class, "creatorDatas", null != dataArray?dataArray.toString():"");
		if (dataArray == null) {
			return null;
		}

		List<CityData> cityDataList = new ArrayList<>();

		for (int i = 0; i < dataArray.length(); i++) {
            // Elements that are not JSON objects come back null from optJSONObject, and
            // creatorData skips them.
            JSONObject jsonObject = dataArray.optJSONObject(i);
            CityData cdata = creatorData(context, search, jsonObject);
            if (null != cdata) {
                cityDataList.add(cdata);
            }
		}

		LogUtil.log(context, CityDataFactory.class, "creatorDatas", cityDataList.size() + ":" + cityDataList.toString());

		return cityDataList;
	}

	static CityData creatorData(Context context, String search, JSONObject jsonObject) {
		LogUtil.log(context, CityDataFactory.class, "creatorData", null != jsonObject?jsonObject.toString():"");
		if (jsonObject == null) {
			return null;
		}
		// The non-location constructor starts cityName empty instead of the auto-location label,
		// so a missing city_name stays empty.
		CityData cdata = new CityData(context, false);
		cdata.lat = jsonObject.optDouble("lat");
		cdata.lng = jsonObject.optDouble("lng");
		cdata.longName = jsonObject.optString("long_name");
		cdata.cityName = jsonObject.optString("city_name");
		cdata.showAddressName = jsonObject.optString("show_name");

		// A reply without city_name is reported together with the original search text before the
		// fallback below.
		if (TextUtils.isEmpty(cdata.cityName)) {
			Map<String, String> map = new HashMap<>();
			map.put("name", "" + search);
			Logger.log(context, "dev_geo_error_name", map);
		}

        /*城市名为空时，城市名和显示名都用长名*/
		if (TextUtils.isEmpty(cdata.cityName)) {
			cdata.cityName = cdata.longName;
			cdata.showAddressName = cdata.longName;
		}

		LogUtil.log(context, CityDataFactory.class, "creatorData", cdata.toString());
		return cdata;
	}

	private static String getNotNullName(String... names) {
		if (names != null && names.length != 0) {
			for (String s : names) {
				if (!TextUtils.isEmpty(s)) {
					return s;
				}
			}
		}
		return null;
	}

}
