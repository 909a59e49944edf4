/*
 * Supplies the morning or night report dialog shown through the ReportContentView base class. The
 * overrides return its enter and exit animations, its layout and a transparent window background.
 * onInitView sets the title and message for the given scene and wires the two buttons. The cancel
 * button only finishes; the positive button opens WeatherActivity, sends a click event named after
 * the scene, and then finishes.
 */
package com.ixvoro.iweather.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrafen.lib.report.ReportContentView;
import com.renrafen.lib.statistical.StatisticalManager;
import com.ixvoro.iweather.R;
import com.ixvoro.iweather.ui.WeatherActivity;
import com.facebook.FacebookSdk;

public class WeatherReportContent extends ReportContentView {

    @Override
    public int getEnterAnimId() {
        return R.anim.report_activity_enter_anim;
    }

    @Override
    public int getExitAnimId() {
        return R.anim.report_activity_exit_anim;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_weather_report;
    }

    @Override
    public int getWindowBackgroundColor(Context context) {
        return Color.TRANSPARENT;
    }

    @Override
    public void onInitView(View contentView, int scene) {
        TextView txtTitle = contentView.findViewById(R.id.txt_title);
        TextView txtMsg = contentView.findViewById(R.id.txt_msg);
        Button btnNegative = contentView.findViewById(R.id.btn_neg);
        Button btnPositive = contentView.findViewById(R.id.btn_pos);
        // This value is kept for any scene other than 0 or 1, in which case the title and message
        // also stay as the layout defines them.
        String eventName = "unknown";
        // Scene 0 is the morning report, scene 1 the night report
        switch (scene) {
            case 0:
                eventName = "report_morning_click";
                txtTitle.setText(R.string.report_dialog_morning_title);
                txtMsg.setText(R.string.report_dialog_morning_msg);
                break;
            case 1:
                eventName = "report_night_click";
                txtTitle.setText(R.string.report_dialog_night_title);
                txtMsg.setText(R.string.report_dialog_night_msg);
                break;
        }
        btnNegative.setText(R.string.dialog_cancel);
        btnPositive.setText(R.string.dialog_check);

        // eventName is copied into a final local so that the click lambda can capture it.
        final String finalEventName = eventName;
        btnNegative.setOnClickListener(v -> {
            finish();
        });
        btnPositive.setOnClickListener(v -> {
            // If starting the activity throws, the event is not sent. Any exception is printed,
            // and finish still runs afterward.
            try {
                Context context = v.getContext();
                WeatherActivity.start(context);
                StatisticalManager.getInstance().sendAllEvent(FacebookSdk.getApplicationContext(), finalEventName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
        });
    }
}
