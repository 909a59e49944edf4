/*
 * Event sink that forwards analytics events to EcsEventManager after a privacy check. One lazily
 * created instance warms the cached device parameters through EventParamsUtil.init before it
 * builds the manager, whose constructor reads them. Purchases become an ltv_event whose single
 * parameter is the amount.
 */
package com.renrafen.lib.statistical.ecs;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.lib.statistical.AbsEventAble;
import com.renrafen.lib.statistical.privacy.PrivacyManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class EcsEvent extends AbsEventAble {

    private static EcsEvent sInstance = null;

    private EcsEventManager ecsEventManager;

    private EcsEvent() {
        EventParamsUtil.init();
        ecsEventManager = new EcsEventManager();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, and with it one
     * manager, which registers a network receiver.
     */
    public static synchronized EcsEvent getInstance() {
        if (null == sInstance) {
            sInstance = new EcsEvent();
        }
        return sInstance;
    }

    @Override
    public int getType() {
        return 64;
    }

    @Override
    public void logPurchase(Context context, BigDecimal amount, Currency currency) {
        logPurchase(context, getDefaultEventSensitivity(), amount, currency);
    }

    @Override
    public void logPurchase(Context context, boolean eventSensitive, BigDecimal amount, Currency currency) {
        Map<String, String> param = new HashMap<>();
        // The amount goes through float before becoming text, so a BigDecimal of 9.99 is sent as
        // 9.99 while values with more digits than a float holds are rounded.
        param.put("ltv_value", String.valueOf(amount.floatValue()));

        onSendEvent(context, "ltv_event", eventSensitive, null, param);
    }

    @Override
    protected boolean onSendEvent(Context context, String logKey, boolean eventSensitive, String value,
                                  Map<String, String> param) {
        if (null == ecsEventManager || TextUtils.isEmpty(logKey)) { // 事件名为空，不处理
            return false;
        }

        if (!PrivacyManager.getInstance().canSendEvent(context, eventSensitive)) {
            // 不允许发送
            return false;
        }

        // A null map is replaced so that value can be stored; a non-empty value is put under the
        // event name itself, so key open with value home gives {open=home}.
        if (null == param) {
            param = new HashMap<>();
        }
        if (!TextUtils.isEmpty(value)) {
            param.put(logKey, value);
        }

        // With no parameters the manager's single-argument overload is used and no param entry is
        // built. Returning true means only that the event was handed to the manager, because the
        // request itself runs asynchronously.
        if (param.size() == 0) {
            ecsEventManager.sendEvent(logKey);
        } else {
            ecsEventManager.sendEvent(logKey, param);
        }
        return true;
    }

    public void setUserProperties(Map<String, String> userProperties) {
        ecsEventManager.setUserProperties(userProperties);
    }
}
