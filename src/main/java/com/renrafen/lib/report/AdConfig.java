package com.renrafen.lib.report;

/**
 * 日报页面广告的应用 ID 与广告位 ID
 */
public interface AdConfig {

    /**
     * ReportMangerImpl uses empty strings for both when no AdConfig is given.
     */
    String getAdAppId();

    String getAdUnitId();
}
