/*
 * Builds the default footer row in code: a 60dp-high FrameLayout with an inflated loading layout,
 * a centered error text and a centered completed text stacked in the same spot.
 * LoadMoreBinder.switchState shows one of these children and hides the others by looking them up
 * with the ids returned by the three getters, so the error and completed texts get those ids set
 * here.
 */
package androidx.arch.ui.recycler.binder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.arch.ui.recycler.R;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;

/**
 * 默认加载更多视图的实现，包含
 * <p>loading 布局
 * <p>error 文本信息
 * <p>complete 文本信息
 *
 * @param <DATA> 数据类型
 */
public class DefaultLoadMoreBinder<DATA> extends LoadMoreBinder<DATA> {

    @Override
    protected View createLoadMoreView(RecyclerAdapter<?> adapter, ViewGroup parent) {
        final Context context = parent.getContext();
        // Converts 60dp to pixels with the system display metrics and truncates, so density 2.0
        // gives 120 px and density 2.625 gives 157.5, which is stored as 157.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                60, Resources.getSystem().getDisplayMetrics());
        FrameLayout loadMoreView = new FrameLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        loadMoreView.setLayoutParams(flp);

        /* loading */
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with parent as root but not attached, so the layout's root params are read, and
        // then added to the FrameLayout instead of parent.
        final View loading = inflater.inflate(
                R.layout.arch_supports_loading_state_layout, parent, false);
        loadMoreView.addView(loading);

        /* error */
        TextView errorView = new TextView(context);
        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        errorView.setLayoutParams(flp);
        errorView.setText(R.string.loading_error_tips);
        errorView.setTextSize(14);
        errorView.setTextColor(Color.parseColor("#333333"));
        // Setting this id lets switchState find the error text, and lets LoadMoreBinder attach its
        // retry click listener to it.
        errorView.setId(R.id.id_state_error);
        loadMoreView.addView(errorView);

        /* completed */
        TextView completedView = new TextView(context);
        flp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        flp.gravity = Gravity.CENTER;
        completedView.setLayoutParams(flp);
        completedView.setText(R.string.loading_completed_tips);
        completedView.setTextSize(14);
        completedView.setTextColor(Color.parseColor("#333333"));
        completedView.setId(R.id.id_state_completed);
        loadMoreView.addView(completedView);
        return loadMoreView;
    }

    @Override
    protected int getLoadingViewId() {
        // This class sets no id on the inflated loading view, so this id has to come from inside
        // arch_supports_loading_state_layout.
        return R.id.id_state_loading;
    }

    @Override
    protected int getErrorViewId() {
        return R.id.id_state_error;
    }

    @Override
    protected int getCompletedViewId() {
        return R.id.id_state_completed;
    }
}
