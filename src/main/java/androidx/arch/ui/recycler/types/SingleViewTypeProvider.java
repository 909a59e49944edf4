/*
 * Shows every data row of a recycler list with one layout from a single ViewTypeCreator, plus an
 * optional load-more row at the end handled by a LoadMoreBinder. Rows get either view type 0 or
 * the load-more type, and each callback branches on the holder's view type. Load-more holders go
 * to the binder; normal holders go to the injector for binding and unbinding, or to the monitor
 * for window attach and detach. The event performer runs once for each created normal holder, not
 * on each bind.
 */
package androidx.arch.ui.recycler.types;

import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.AbstractBinder;
import androidx.arch.ui.recycler.binder.LoadMoreBinder;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.binder.ViewMonitor;
import androidx.arch.ui.recycler.binder.ViewTypeCreator;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.listener.ViewEventPerformer;

import java.util.List;

/**
 * 单视图类型注册
 */
public class SingleViewTypeProvider<D> implements ViewTypeProvider<D> {

    private final ViewTypeCreator<D> mCreator;

    private final ViewInjector.Target<D> mInjector;

    private final ViewMonitor<D> mMonitor;

    /**
     * Null means load more is off; this field alone decides whether the last position gets the
     * load-more type and what isEnableLoadMore reports.
     */
    private LoadMoreBinder<D> mLoadMoreBinder;

    private ViewEventPerformer<D> mEventPerform;

    /**
     * Reported by hasStableId; it stays false unless setStableEntry is called.
     */
    private boolean mStableEntry = false;

    /**
     * The injector and monitor may be null, in which case binding and window events for normal
     * rows do nothing; only the creator is checked, and a null creator throws
     * IllegalArgumentException.
     */
    public SingleViewTypeProvider(ViewTypeCreator<D> creator, ViewInjector.Target<D> injector, ViewMonitor<D> monitor) {
        mCreator = creator;
        mInjector = injector;
        mMonitor = monitor;
        if (mCreator == null) {
            throw new IllegalArgumentException("ViewTypeCreator can not be null");
        }
    }

    public void setStableEntry(boolean stable) {
        mStableEntry = stable;
    }

    public void setViewEventPerformer(ViewEventPerformer<D> performer) {
        mEventPerform = performer;
    }

    /**
     * With load more on, only the last adapter position is the load-more row: for an item count of
     * 10, position 9 returns the load-more type and positions 0 to 8 return 0. With it off, every
     * position returns 0.
     */
    @Override
    public int getItemViewType(RecyclerAdapter<D> adapter, int position) {
        // 最后一项为加载更多视图(类型 -2)，其余为普通视图(类型 0)
        if (mLoadMoreBinder != null && position == adapter.getItemCount() - 1) {
            return LoadMoreBinder.VIEW_TYPE_LOAD_MORE;
        }
        return 0;
    }

    @Override
    public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter,
                                             ViewGroup parent, int viewType) {
        // Only getItemViewType produces this type, and only while mLoadMoreBinder is set, so the
        // binder is expected to be non-null here.
        if (viewType == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            return mLoadMoreBinder.onCreateViewHolder(adapter, parent);
        }
        final ViewTypeHolder holder = mCreator.onCreateViewHolder(adapter, parent);
        // The event performer runs at creation time only, so whatever it sets up stays with the
        // holder across every item it is later bound to; a null holder skips it and is returned as
        // is.
        if (holder != null && mEventPerform != null) {
            mEventPerform.onPerformEvent(adapter, holder, parent);
        }
        return holder;
    }

    @Override
    public boolean hasStableId() {
        return mStableEntry;
    }

    @Override
    public boolean isEnableLoadMore() {
        return mLoadMoreBinder != null;
    }

    @Override
    public AbstractBinder<D, ?> findViewBinderByType(int viewType) {
        // Normal rows have no AbstractBinder because the creator, injector and monitor are held
        // directly, so only the load-more type yields a binder and every other type gives null.
        if (viewType == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            return mLoadMoreBinder;
        }
        return null;
    }

    @Override
    public AbstractBinder<D, ?> findViewBinderByClass(Class<?> binderClass) {
        if (LoadMoreBinder.class.isAssignableFrom(binderClass)) {
            return mLoadMoreBinder;
        }
        return null;
    }

    /**
     * Final, so the split between load-more and normal binding cannot be overridden; normal rows
     * read their item with adapter.getItem(position) and are left unbound when no injector was
     * given.
     */
    @Override
    public final void onBindViewHolder(RecyclerAdapter<D> adapter, int position, ViewTypeHolder holder, List<Object> payloads) {
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            mLoadMoreBinder.onBindViewHolder(adapter, position, holder, payloads);
        } else {
            if (mInjector != null) {
                mInjector.onBindViewHolder(adapter, adapter.getItem(position), holder, payloads);
            }
        }
    }

    @Override
    public void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            // A load-more holder can outlive its binder, because enableLoadMore accepts null and
            // can clear the field after the holder was created; the attach and detach callbacks
            // below use the same guard.
            if (mLoadMoreBinder == null) {
                return;
            }
            mLoadMoreBinder.onUnbindViewHolder(adapter, holder);
        } else {
            if (mInjector != null) {
                mInjector.onUnbindViewHolder(adapter, holder);
            }
        }
    }

    @Override
    public void onAttachToWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            if (mLoadMoreBinder == null) {
                return;
            }
            mLoadMoreBinder.onAttachToWindow(adapter, holder);
        } else {
            if (mMonitor != null) {
                mMonitor.onAttachToWindow(adapter, holder);
            }
        }
    }

    @Override
    public void onDetachFromWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            if (mLoadMoreBinder == null) {
                return;
            }
            mLoadMoreBinder.onDetachFromWindow(adapter, holder);
        } else {
            if (mMonitor != null) {
                mMonitor.onDetachFromWindow(adapter, holder);
            }
        }
    }

    /**
     * Passing null turns load more off; the field is read on every call, so the change applies
     * from the next type lookup on.
     */
    public SingleViewTypeProvider<D> enableLoadMore(LoadMoreBinder<D> loadMoreBinder) {
        mLoadMoreBinder = loadMoreBinder;
        return this;
    }
}
