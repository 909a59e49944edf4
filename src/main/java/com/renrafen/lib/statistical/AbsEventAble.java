package com.renrafen.lib.statistical;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;

/**
 * An event sink, registered with StatisticalManager. getType tells the kinds of sink apart.
 */
public abstract class AbsEventAble {

    public abstract int getType();

    public abstract void logPurchase(Context context, BigDecimal amount, Currency currency);

    public abstract void logPurchase(Context context, boolean eventSensitive, BigDecimal amount, Currency currency);

    /**
     * Returns whether the event was handed on.
     */
    protected abstract boolean onSendEvent(Context context, String logKey, boolean eventSensitive, String value,
                                           Map<String, String> param);

    /**
     * Events are sensitive unless sent otherwise: a user who refused data collection blocks them.
     */
    protected boolean getDefaultEventSensitivity() {
        return true;
    }

    /**
     * Sends with the default sensitivity and no value. Subclasses that override
     * getDefaultEventSensitivity change what this sends.
     */
    public boolean sendEvent(Context context, String logKey, Map<String, String> param) {
        return onSendEvent(context, logKey, getDefaultEventSensitivity(), null, param);
    }
}
