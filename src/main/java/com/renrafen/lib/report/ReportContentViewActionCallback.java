/*
 * Lets content close its host or open the default report.
 */
package com.renrafen.lib.report;

public interface ReportContentViewActionCallback {

    void onFinish();

    void onStartDefaultReportMain();
}
