/*
 * Shows a full-screen guide that invites the user to open the morning or night brief report. It
 * uses either a built-in layout or a host-supplied content view kept in static fields of
 * ReportMangerImpl. onCreate reads the report type from the intent, builds one of the two layouts,
 * works out the report day number and registers for screen status events. Lifecycle, click and
 * back-key events are passed with the type and day number to the optional guide event callback.
 * The screen closes itself on close, on check (after opening the report) and when the screen turns
 * off.
 */
package com.renrafen.lib.report;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;

import com.renrafen.lib.report.impl.R;
import com.renrafen.lib.screen.OnScreenStatusListener;
import com.renrafen.lib.screen.ScreenStatusManager;

import static com.renrafen.lib.report.ReportManger.BRIEF_REPORT_TYPE.TYPE_MORNING;
import static com.renrafen.lib.report.ReportMangerImpl.sAppIconId;
import static com.renrafen.lib.report.ReportMangerImpl.sAppName;
import static com.renrafen.lib.report.ReportMangerImpl.sGuideEventCallback;
import static com.renrafen.lib.report.ReportMangerImpl.sReportContentView;
import static com.renrafen.lib.report.ReportMangerImpl.sShowBriefReportResponsibility;

public class BriefReportGuideDialog extends AppCompatActivity implements View.OnClickListener, OnScreenStatusListener, ReportContentViewActionCallback {

    private int reportType; //0:morning, otherwise night
    /**
     * Day number from ReportUtil.getReportDay for the current type, passed with every guide
     * callback.
     */
    private int mReportDayNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bar colours need API 21; on older versions the custom view's window background colour is
        // not applied either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            if (ReportMangerImpl.sReportContentView != null) {
                @ColorInt int backgroundColor = ReportMangerImpl.sReportContentView.getWindowBackgroundColor(this);
                window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
            }
        }

        // The transition is changed only when both animation ids differ from -1, the value that
        // leaves the default animation in place.
        if (ReportMangerImpl.sReportContentView != null
                && ReportMangerImpl.sReportContentView.getEnterAnimId() != -1 && ReportMangerImpl.sReportContentView.getExitAnimId() != -1) {
            overridePendingTransition(sReportContentView.getEnterAnimId(), sReportContentView.getExitAnimId());
        }

        // Read before either layout is built, since both branch on it; a missing extra gives 0,
        // which counts as morning.
        reportType = getIntent().getIntExtra("report_type", 0);
        if (sReportContentView == null) {
            defaultLayout();
        } else {
            customizeLayout();
        }

        // Computed after the layout, so onInitView does not see it, but before the create callback
        // that needs it.
        mReportDayNum = ReportUtil.getReportDay(reportType);
        if (sGuideEventCallback != null) {
            sGuideEventCallback.onReportGuideOnCreate(this, reportType, mReportDayNum);
        }
        // Paired with the removal in onDestroy; while registered, a screen-off event finishes this
        // screen.
        ScreenStatusManager.getInstance().addScreenStatusListener(this);
    }

    /**
     * Wires close, settings and check to onClick and fills the app branding and type-specific text
     * and background.
     */
    private void defaultLayout() {
        setContentView(R.layout.lib_report_guide_dialog_layout);
        View closeImageView = findViewById(R.id.lib_report_img_guide_close);
        View settingsView = findViewById(R.id.lib_report_img_guide_settings);
        TextView checkBtn = (TextView) findViewById(R.id.lib_report_guide_check_btn);
        ImageView appIconView = (ImageView) findViewById(R.id.lib_report_guide_app_icon);
        TextView appNameView = (TextView) findViewById(R.id.lib_report_guide_app_title);
        TextView contentView = (TextView) findViewById(R.id.lib_report_guide_content);
        ImageView guideBgImageView = (ImageView) findViewById(R.id.lib_report_img_guide_background);

        closeImageView.setOnClickListener(this);
        settingsView.setOnClickListener(this);
        checkBtn.setOnClickListener(this);

        // With no app name, both the name and the icon keep their layout defaults apart from
        // hiding the name.
        if (TextUtils.isEmpty(ReportMangerImpl.sAppName)) {
            appNameView.setVisibility(View.GONE);
        } else {
            appNameView.setVisibility(View.VISIBLE);
            appNameView.setText("By " + sAppName);
            appIconView.setImageResource(sAppIconId);
        }

        // Any type other than TYPE_MORNING gets the night text and background.
        if (reportType == TYPE_MORNING) {
            contentView.setText(getResources().getString(R.string.brief_report_guide_morning_content));
            guideBgImageView.setImageResource(R.drawable.lib_brief_report_guide_bg);
        } else {
            contentView.setText(getResources().getString(R.string.brief_report_guide_night_content));
            guideBgImageView.setImageResource(R.drawable.lib_brief_report_night_guide_bg);
        }
    }

    private void customizeLayout() {
        // Set before inflating so the custom view can later call onFinish or
        // onStartDefaultReportMain.
        sReportContentView.setContentViewActionCallback(this);
        // Inflating with a null parent ignores the root element's layout params.
        View rootView = LayoutInflater.from(this).inflate(sReportContentView.getLayoutId(), null);
        setContentView(rootView);
        sReportContentView.onInitView(rootView, reportType);
    }

    @Override
    public void onClick(View v) {
        // These ids exist only in the default layout; custom layouts report actions through the
        // content view callback instead.
        if (v.getId() == R.id.lib_report_img_guide_close) {
            if (sGuideEventCallback != null) {
                sGuideEventCallback.onReportGuideClickClose(this, reportType, mReportDayNum);
            }
            finish();
        } else if (v.getId() == R.id.lib_report_img_guide_settings) {
            if (sGuideEventCallback != null) {
                sGuideEventCallback.onReportGuideClickSettings(this, reportType, mReportDayNum);
            }
        } else if (v.getId() == R.id.lib_report_guide_check_btn) {
            if (sGuideEventCallback != null) {
                sGuideEventCallback.onReportGuideClickCheck(this, reportType, mReportDayNum);
            }
            // Without a show hook, the default report activity is started for the same type.
            if (sShowBriefReportResponsibility == null) {
                BriefReportManager.startBriefReportActivity(this, reportType);
            } else {
                sShowBriefReportResponsibility.showBriefReport(this, reportType);
            }
            // Closing after launching keeps the guide from staying behind the report.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //BACK 键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sGuideEventCallback != null) {
                sGuideEventCallback.onReportGuideBackKeyClickClose(this, reportType, mReportDayNum);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onScreenOn(Context context) {
    }

    @Override
    public void onScreenOff(Context context) {
        // Turning the screen off dismisses the guide instead of leaving it for the next unlock.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sGuideEventCallback != null) {
            sGuideEventCallback.onReportGuideOnResume(this, reportType, mReportDayNum);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ScreenStatusManager.getInstance().removeScreenStatusListener(this);
        if (sGuideEventCallback != null) {
            sGuideEventCallback.onReportGuideOnDestroy(this, reportType, mReportDayNum);
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit transition applies; close, check, screen off and
        // onFinish all end here.
        if (sReportContentView != null
                && sReportContentView.getEnterAnimId() != -1 && sReportContentView.getExitAnimId() != -1) {
            overridePendingTransition(sReportContentView.getEnterAnimId(),
                    sReportContentView.getExitAnimId());
        }
    }

    @Override
    public void onStartDefaultReportMain() {
        // Unlike the check button, this opens the report without finishing the guide.
        BriefReportManager.startBriefReportActivity(this, reportType);
    }
}
