/*
 * Plain holder for one event. Every field, the time and the resend flag included, is kept as a
 * String and stored exactly as set.
 */
package com.renrafen.lib.statistical.ecs.db;

/**
 * One event as sent and as stored in the fail_event table.
 */
public class Event {
    private String id;
    private String uid;
    private String eventTime;
    private String eventName;
    private String eventParams;
    /**
     * This is a String rather than a boolean, so callers compare text. Nothing here limits which
     * values it may take.
     */
    private String isResend;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventParams() {
        return eventParams;
    }

    public void setEventParams(String eventParams) {
        this.eventParams = eventParams;
    }

    public String getIsResend() {
        return isResend;
    }

    public void setIsResend(String isResend) {
        this.isResend = isResend;
    }
}
