/*
 * Keeps a table from integer view type to binder and forwards each view holder step (create, bind,
 * unbind, attach, detach) to the binder found under the holder's view type. When no binder
 * matches, an optional fallback binder takes over; without one, create, bind and attach throw,
 * while unbind and detach do nothing. Load-more is a binder stored under its own view type, which
 * getItemViewType returns for the position just past the data. Subclasses choose view types for
 * data positions through resolveItemViewType, and adapt() wraps the configured provider in a
 * RecyclerAdapter.
 */
package androidx.arch.ui.recycler.types;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.AbstractBinder;
import androidx.arch.ui.recycler.binder.DefaultLoadMoreBinder;
import androidx.arch.ui.recycler.binder.LoadMoreBinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import java.util.List;

public abstract class BaseMultiViewTypeProvider<D> implements ViewTypeProvider<D> {
    /**
     * Returned for positions beyond the load-more slot and by subclasses when nothing matches;
     * when no binder is stored under it, dispatch goes to mUnknownBinder or throws.
     */
    public static final int UN_KNOWN_VIEW_TYPE = -1;

    /**
     * Shared fallback that creates a zero-size Space, so items with an unknown view type take no
     * room, and binds nothing.
     */
    private static final AbstractBinder<?, ?> UNKNOWN_VIEW_BINDER = new AbstractBinder.Target<Object>() {
        @Override
        protected ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<Object> adapter, @NonNull ViewGroup parent) {
            Context context = parent.getContext();
            Space space = new Space(context);
            //noinspection ConstantConditions
            space.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            return new ViewTypeHolder(space);
        }

        @Override
        public void onBindViewHolder(RecyclerAdapter<Object> adapter, Object object, ViewTypeHolder holder, List<Object> payloads) {
        }
    };

    /**
     * Null means an unresolved view type makes create, bind and attach throw NullPointerException.
     */
    AbstractBinder<D, D> mUnknownBinder;
    /**
     * View type to binder; package-private so the subclasses here can register, scan and look up
     * binders directly.
     */
    final SparseArray<AbstractBinder<D, ?>> mTypes = new SparseArray<>();
    private boolean hasStableIds = false;

    /**
     * Only stored here and reported by hasStableId; returns this for chaining.
     */
    public BaseMultiViewTypeProvider<D> setHasStableIds(boolean hasStableIds) {
        this.hasStableIds = hasStableIds;
        return this;
    }

    /**
     * The unchecked cast works because the shared binder treats every item as a plain Object.
     */
    public BaseMultiViewTypeProvider<D> enableUnknownViewType() {
        //noinspection unchecked
        this.mUnknownBinder = (AbstractBinder<D, D>) UNKNOWN_VIEW_BINDER;
        return this;
    }

    public BaseMultiViewTypeProvider<D> enableUnknownViewType(AbstractBinder.Target<D> binder) {
        this.mUnknownBinder = binder;
        return this;
    }

    public BaseMultiViewTypeProvider<D> disableUnKnowViewType() {
        this.mUnknownBinder = null;
        return this;
    }

    public BaseMultiViewTypeProvider<D> enableLoadMore() {
        return enableLoadMore(new DefaultLoadMoreBinder());
    }

    // the load more binder is registered under the view type -2
    public BaseMultiViewTypeProvider<D> enableLoadMore(LoadMoreBinder<D> binder) {
        return register(LoadMoreBinder.VIEW_TYPE_LOAD_MORE, binder);
    }

    /**
     * Requires enableLoadMore first; otherwise throws IllegalArgumentException and sets nothing.
     */
    public BaseMultiViewTypeProvider<D> setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        AbstractBinder<D, ?> binder = findViewBinderByType(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
        if (null == binder || !(binder instanceof LoadMoreBinder)) {
            throw new IllegalArgumentException("can not find loadMore viewType,please enable loadMore function before you set listener");
        }
        LoadMoreBinder<?> loadMoreBinder = (LoadMoreBinder) binder;
        loadMoreBinder.setLoadMoreListener(listener);
        return this;
    }

    @Override
    public final boolean hasStableId() {
        return this.hasStableIds;
    }

    @Override
    public final boolean isEnableLoadMore() {
        // Load-more counts as enabled exactly while a binder sits under its view type, so reset()
        // also turns it off.
        return null != findViewBinderByType(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
    }


    @Override
    public final void onBindViewHolder(RecyclerAdapter<D> adapter, int position, ViewTypeHolder holder, List<Object> payloads) {
        // The holder's view type is the one chosen when it was created, so the same binder handles
        // creation and binding.
        int itemViewType = holder.getItemViewType();
        AbstractBinder<D, ?> binder = findViewBinderByType(itemViewType);

        //binder is null means a serious error
        //whatever the createView is successful or not
        if (null == binder) {
            //if the unKnownViewType is not null then enable it
            if (null != mUnknownBinder) {
                mUnknownBinder.onBindViewHolder(adapter, position, holder, payloads);
            } else {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + itemViewType);
            }
        } else {
            //Bind Event
            binder.onBindViewHolder(adapter, position, holder, payloads);
        }
    }

    @Override
    public final void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        // Unlike bind and attach, a missing binder with no fallback is silently ignored here.
        AbstractBinder<D, ?> binder = findViewBinderByType(holder.getItemViewType());
        if (null == binder) {
            if (null != mUnknownBinder) {
                mUnknownBinder.onUnbindViewHolder(adapter, holder);
            }
        } else {
            binder.onUnbindViewHolder(adapter, holder);
        }
    }

    @Override
    public final void onAttachToWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        int itemViewType = holder.getItemViewType();
        AbstractBinder<D, ?> binder = findViewBinderByType(itemViewType);

        //binder is null means a serious error
        //whatever the createView is successful or not
        if (null == binder) {
            //if the unKnownViewType is not null then enable it
            if (null != mUnknownBinder) {
                mUnknownBinder.onAttachToWindow(adapter, holder);
            } else {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + itemViewType);
            }
        } else {
            binder.onAttachToWindow(adapter, holder);
        }
    }

    @Override
    public final void onDetachFromWindow(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {
        AbstractBinder<D, ?> binder = findViewBinderByType(holder.getItemViewType());
        if (null == binder) {
            if (null != mUnknownBinder) {
                mUnknownBinder.onDetachFromWindow(adapter, holder);
            }
        } else {
            binder.onDetachFromWindow(adapter, holder);
        }
    }

    @Override
    public final ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent, int viewType) {
        // The fallback binder is used only when nothing is registered for this view type.
        AbstractBinder<D, ?> binder = findViewBinderByType(viewType);
        ViewTypeHolder holder;
        if (null == binder) {
            if (null != mUnknownBinder) {
                holder = mUnknownBinder.onCreateViewHolder(adapter, parent);
            } else {
                throw new NullPointerException("No ViewTypeBinder registered for ViewType " + viewType);
            }
        } else {
            holder = binder.onCreateViewHolder(adapter, parent);
        }
        // When the fallback created the holder, binder is null, so the message names null as the
        // source.
        if (null == holder) {
            throw new NullPointerException("ViewHolder returned from " + binder + " for ViewType =" + viewType + " is null!");
        }

        return holder;
    }

    @Override
    public final AbstractBinder<D, ?> findViewBinderByType(int viewType) {
        // SparseArray returns null for a missing key, which callers treat as an unknown view type.
        return mTypes.get(viewType);
    }

    @Override
    public final int getItemViewType(RecyclerAdapter<D> adapter, int position) {
        // With load-more on and 3 items, positions 0 to 2 go to resolveItemViewType, position 3
        // gets the load-more type and position 4 or more gets UN_KNOWN_VIEW_TYPE.
        if (isEnableLoadMore()) {
            int size = adapter.getCollections().size();
            if (position == size) {
                return LoadMoreBinder.VIEW_TYPE_LOAD_MORE;
            } else if (position > size) {
                return UN_KNOWN_VIEW_TYPE;
            }
        }
        return resolveItemViewType(adapter, position);
    }

    /**
     * Subclasses map a data position to a registered view type, or to UN_KNOWN_VIEW_TYPE when none
     * fits.
     */
    protected abstract int resolveItemViewType(RecyclerAdapter<D> adapter, int position);

    /**
     * A second binder under the same view type replaces the first.
     */
    BaseMultiViewTypeProvider<D> register(int viewType, AbstractBinder<D, ?> binder) {
        this.mTypes.put(viewType, binder);
        return this;
    }

    /**
     * Removes every binder, including load-more, and the fallback; the stable-id flag is kept.
     */
    public void reset() {
        this.mTypes.clear();
        disableUnKnowViewType();
    }

    /**
     * Each call builds a new adapter, and every such adapter shares this provider and its binders.
     */
    public final RecyclerAdapter<D> adapt() {
        return new RecyclerAdapter<>(this);
    }
}
