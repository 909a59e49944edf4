/*
 * Turns weather warning data into display values: a two-letter type code into localized text, a
 * one-letter grade into a colour resource id, and server timestamps into display text or an expiry
 * check. Values that cannot be mapped or parsed come back unchanged or as a neutral result instead
 * of throwing.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.base.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 天气预警的类型文本、等级颜色和时间工具
 */
public class WarningUtil {
    // 服务器的预警时间格式
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm";
    // 显示的预警时间格式
    private static final String SHOW_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * 预警类型代码转为文本，未知代码原样返回
     */
    public static String getTypeExplanation(Resources resources, String typeCode) {
        if (TextUtils.isEmpty(typeCode)) {
            return typeCode;
        }
        int res = 0;
        // Lowercasing with Locale.US keeps locale rules such as the Turkish dotless i out of the
        // match, so "TS" and "ts" reach the same case. A code with no case leaves res at 0.
        switch (typeCode.toLowerCase(Locale.US)) {
            case "aq":
                res = R.string.wearther_warning_aq;
                break;
            case "as":
                res = R.string.wearther_warning_as;
                break;
            case "av":
                res = R.string.wearther_warning_av;
                break;
            case "cd":
                res = R.string.wearther_warning_cd;
                break;
            case "ce":
                res = R.string.wearther_warning_ce;
                break;
            case "du":
                res = R.string.wearther_warning_du;
                break;
            case "ea":
                res = R.string.wearther_warning_ea;
                break;
            case "ev":
                res = R.string.wearther_warning_ev;
                break;
            case "fd":
                res = R.string.wearther_warning_fd;
                break;
            case "fl":
                res = R.string.wearther_warning_fl;
                break;
            case "fo":
                res = R.string.wearther_warning_fo;
                break;
            case "hm":
                res = R.string.wearther_warning_hm;
                break;
            case "hw":
                res = R.string.wearther_warning_hw;
                break;
            case "ic":
                res = R.string.wearther_warning_ic;
                break;
            case "im":
                res = R.string.wearther_warning_im;
                break;
            case "lw":
                res = R.string.wearther_warning_lw;
                break;
            case "na":
                res = R.string.wearther_warning_na;
                break;
            case "nc":
                res = R.string.wearther_warning_nc;
                break;
            case "ok":
                res = R.string.wearther_warning_ok;
                break;
            case "ot":
                res = R.string.wearther_warning_ot;
                break;
            case "ra":
                res = R.string.wearther_warning_ra;
                break;
            case "rh":
                res = R.string.wearther_warning_rh;
                break;
            case "sm":
                res = R.string.wearther_warning_sm;
                break;
            case "sn":
                res = R.string.wearther_warning_sn;
                break;
            case "sp":
                res = R.string.wearther_warning_sp;
                break;
            case "th":
                res = R.string.wearther_warning_th;
                break;
            case "tl":
                res = R.string.wearther_warning_tl;
                break;
            case "ts":
                res = R.string.wearther_warning_ts;
                break;
            case "tu":
                res = R.string.wearther_warning_tu;
                break;
            case "uv":
                res = R.string.wearther_warning_uv;
                break;
            case "vo":
                res = R.string.wearther_warning_vo;
                break;
            case "wi":
                res = R.string.wearther_warning_wi;
                break;
        }
        // 0 doubles as the not-found mark, so "xx" comes back as "xx" in its original case, while
        // "AQ" becomes the text of its string resource.
        return res == 0 ? typeCode : resources.getString(res);
    }

    /**
     * 预警等级 R/O/Y 对应的颜色资源，其他等级返回 0
     */
    public static int getBackgroundColor(String grade) {
        // Matching is exact and case-sensitive: "r", null or any other grade returns 0, which
        // hadWarning reads as no warning.
        if (TextUtils.equals(grade, "R")) {
            return R.color.warning_red;
        } else if (TextUtils.equals(grade, "O")) {
            return R.color.warning_orange;
        } else if (TextUtils.equals(grade, "Y")) {
            return R.color.warning_yellow;
        }
        return 0;
    }

    /**
     * A nonzero id from getBackgroundColor means the grade was R, O or Y.
     */
    public static boolean hadWarning(int color) {
        return color != 0;
    }

    /**
     * 服务器时间转为显示时间，无法解析时原样返回
     */
    public static String getFormatTime(Context context, String time) {
        // Null and empty input are returned as given, without parsing.
        if (TextUtils.isEmpty(time)) {
            return time;
        }
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
            SimpleDateFormat showFormat = new SimpleDateFormat(SHOW_TIME_FORMAT, Locale.US);
            // Only the 'T' between date and time becomes a space. Both formatters use the default
            // time zone, so hours and minutes pass through unchanged. parse(String) needs only a
            // leading match, so trailing seconds or a zone suffix are dropped rather than failing.
            return showFormat.format(serverFormat.parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 结束时间已过时返回 true，无法解析的时间返回 false
     */
    public static boolean compareTime(String end) {
        // Null or empty end counts as not expired.
        if (TextUtils.isEmpty(end)) {
            return false;
        }
        try {
            SimpleDateFormat showFormat = new SimpleDateFormat(SHOW_TIME_FORMAT, Locale.US);
            // end must be in the display format that getFormatTime produces; a raw server time
            // with its 'T' fails to parse and gives false. The time is read in the default time
            // zone, and only a strictly earlier instant returns true.
            return showFormat.parse(end).getTime() < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
