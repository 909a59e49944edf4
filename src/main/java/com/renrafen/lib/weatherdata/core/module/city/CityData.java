/*
 * Holds a place's coordinates, its long, short and display names, and a cached AddressLId. The
 * cached id counts only while the coordinates stay within 0.05 degrees of the point it was
 * recorded for.
 */
package com.renrafen.lib.weatherdata.core.module.city;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.base.R;

public class CityData {
	public AddressLId lId = new AddressLId();

	public double lat;
	public double lng;

	public String longName;
	public String cityName;
	public String showAddressName;

	/**
	 * 0 为定位对象
	 */
	public static final int LOACTION_CITYID = 0;
	/**
	 * Marks a city that has no id yet; CityWeatherDB.insert replaces it with the row's
	 * autoincrement id.
	 */
	public static final int NOINIT_CITYID = -1;

	/**
	 * 点是否可用 坐标系不为0，0就不可用
	 * @return boolean
	 */
	public boolean canUse(){
		// A coordinate of exactly 0 in either axis makes the point count as unusable.
		return lat != 0 && lng != 0;
	}

	public long lastUpdateTimeMills;

	public CityData(Context context) {
		cityName = context.getResources().getString(R.string._sdk_auto_location);
		longName = cityName;
		showAddressName = cityName;
	}

	@Deprecated
	public CityData(Context context, boolean isLocation) {
		cityName = isLocation ? context.getResources().getString(R.string._sdk_auto_location) : "";
	}

	/**
	 * The context is not used; the result comes from the cached AddressLId compared against this
	 * object's lat and lng.
	 */
	public long getLId(Context context) {
		return lId.getLid(lat, lng);
	}

	public void trySetLid(AddressLId lId) {
		if (lId == null) {
			return;
		}
		// Copies the fields into the existing object instead of swapping the reference, so
		// anything already holding this.lId sees the new values.
		if (this.lId == null) {
			this.lId = lId;
		} else {
			this.lId.l_id = lId.l_id;
			this.lId.lat = lId.lat;
			this.lId.lng = lId.lng;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CityData)) {
			return false;
		}
		// Two CityData objects are equal when their cityName matches; coordinates and the other
		// names are ignored.
		return TextUtils.equals(((CityData) o).cityName, cityName);
	}

	public static class AddressLId {
		public double lat = -999;
		public double lng = -999;
		public long l_id = -999;

		private static final double L_ID_USE_SPACE = 0.05;

		public long getLid(double lat, double lng) {
			// The default l_id of -999, or any value of 0 or less, yields 0. Otherwise, with a
			// stored lat of 30.00, a query at 30.04 returns l_id and a query at 30.06 returns 0.
			if (l_id <= 0) {
				return 0;
			}
			if (Math.abs(this.lat - lat) > L_ID_USE_SPACE ||
					Math.abs(this.lng - lng) > L_ID_USE_SPACE) {
				return 0;
			} else {
				return l_id;
			}
		}

		@Override
		public boolean equals(Object o) {
			if (o instanceof AddressLId) {
				AddressLId lid = (AddressLId) o;
				return lid.l_id == l_id
						&& lid.lat == lat
						&& lid.lng == lng;
			}
			return false;
		}
	}
}
