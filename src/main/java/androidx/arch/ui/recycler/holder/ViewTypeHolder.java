/*
 * Wraps an inflated item layout as a RecyclerView holder that can carry an arbitrary bound object
 * and hands out a lazily created ViewFinder for its item view. The three inflate factories differ
 * only in where the LayoutInflater comes from. Each one inflates against the parent without
 * attaching, since RecyclerView attaches item views itself.
 */
package androidx.arch.ui.recycler.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 视图类型holder
 */
public class ViewTypeHolder extends RecyclerView.ViewHolder {

    // 充气视图
    public static ViewTypeHolder inflate(LayoutInflater from, @LayoutRes int layoutRes, ViewGroup parent) {
        // attachToRoot false applies the parent's layout params to the inflated root but leaves
        // attaching it to RecyclerView.
        View view = from.inflate(layoutRes, parent, false);
        return new ViewTypeHolder(view);
    }

    public static ViewTypeHolder inflate(@LayoutRes int layoutRes, ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        return new ViewTypeHolder(view);
    }

    public static ViewTypeHolder inflate(Context from, @LayoutRes int layoutRes, ViewGroup parent) {
        View view = LayoutInflater.from(from).inflate(layoutRes, parent, false);
        return new ViewTypeHolder(view);
    }

    private Object mTarget;
    private ViewFinder mFinder;

    public ViewTypeHolder(View itemView) {
        super(itemView);
    }

    /**
     * 设置目标
     */
    public void setTarget(Object target) {
        mTarget = target;
    }

    @SuppressWarnings("unchecked")
    public <T> T getTarget() {
        if (mTarget == null) {
            return null;
        }
        return (T) mTarget;
    }

    /**
     * 获取视图查询器
     */
    public ViewFinder getFinder() {
        // The finder is created once per holder, so its view cache is reused each time the holder
        // is rebound.
        if (mFinder == null) {
            mFinder = new ViewFinderImpl(itemView);
        }
        return mFinder;
    }
}
