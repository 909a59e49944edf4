/*
 * Base for a custom guide popup's content: subclasses supply the layout, animations and window
 * color and fill the inflated view, then call finish to ask the registered callback to close it.
 */
package com.renrafen.lib.report;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 自定义日报提醒弹窗的内容，getEnterAnimId / getExitAnimId 返回 -1 时不使用动画
 */
public abstract class ReportContentView {

    // Held weakly: this view outlives the guide activity that sets itself as the callback.
    private WeakReference<ReportContentViewActionCallback> mActionCallback;

    public abstract int getEnterAnimId();

    public abstract int getExitAnimId();

    public abstract int getLayoutId();

    public abstract int getWindowBackgroundColor(Context context);

    public abstract void onInitView(View contentView, int scene);

    public void setContentViewActionCallback(ReportContentViewActionCallback callback) {
        mActionCallback = new WeakReference<>(callback);
    }

    public void finish() {
        // Does nothing when no callback was set or it has been collected.
        ReportContentViewActionCallback callback = mActionCallback != null ? mActionCallback.get() : null;
        if (callback != null) {
            callback.onFinish();
        }
    }
}
