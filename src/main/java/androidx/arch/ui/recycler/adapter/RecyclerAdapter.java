/*
 * Keeps a list of items and hands view-type choice, holder creation, binding, recycling and window
 * attach/detach to a ViewTypeProvider, so the provider decides how rows look while this class owns
 * the data. When the provider enables load more, a non-empty list gets one extra trailing position
 * for the footer, and every footer position shares one fixed stable id. Each mutator edits mData
 * first and then fires the matching notify call. refreshDiff computes a DiffUtil result against
 * the old list before replacing the data, then dispatches it. The attached RecyclerView is set by
 * attachTo or the first attach callback, cleared on detach, and used by markLoadMoreCompleted to
 * redraw the footer.
 */
package androidx.arch.ui.recycler.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.ui.recycler.binder.AbstractBinder;
import androidx.arch.ui.recycler.binder.LoadMoreBinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.listener.ItemsChecker;
import androidx.arch.ui.recycler.listener.OnAdaptListener;
import androidx.arch.ui.recycler.listener.OnItemClickListener;
import androidx.arch.ui.recycler.mark.StableIdEntry;
import androidx.arch.ui.recycler.types.ViewTypeProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Supported Feature : single/multi type + Load more
 * </p>
 *
 * 通用列表适配器
 *
 * @param <D> 数据类型
 */
public class RecyclerAdapter<D> extends RecyclerView.Adapter<ViewTypeHolder> {
    /**
     * The only backing list. getCollections returns this same instance, so edits made through it
     * skip the notify calls.
     */
    private final List<D> mData = new ArrayList<>();
    private final ViewTypeProvider<D> mProvider;
    private OnAdaptListener mOnAdapterListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set by attachTo or onAttachedToRecyclerView and cleared on detach; markLoadMoreCompleted
     * only redraws the footer while this is non-null.
     */
    private RecyclerView mRecyclerView;

    public RecyclerAdapter(ViewTypeProvider<D> provider) {
        mProvider = provider;
        // The provider's stable-id setting is read only here. RecyclerView rejects setHasStableIds
        // once observers are registered, and the constructor runs before any can be.
        setHasStableIds(mProvider.hasStableId());
    }

    public void attachTo(RecyclerView recyclerView) {
        // A null view is ignored and leaves the current binding as it was.
        if (recyclerView == null) {
            return;
        }
        // Recorded before setAdapter so that the attach callback it triggers finds the field
        // already set and keeps it.
        mRecyclerView = recyclerView;
        mRecyclerView.setAdapter(this);
    }

    /**
     * 获取当前绑定的 RecyclerView
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @CallSuper
    @Override
    public final void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only fills the field when attachTo has not already recorded a view.
        if (mRecyclerView == null) {
            mRecyclerView = recyclerView;
        }
        if (mOnAdapterListener != null) {
            mOnAdapterListener.onAttachedToRecyclerView(recyclerView);
        }
    }

    @CallSuper
    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared unconditionally, so a detach after attachTo also drops that reference.
        mRecyclerView = null;
        if (mOnAdapterListener != null) {
            mOnAdapterListener.onDetachedFromRecyclerView(recyclerView);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        return mProvider.getItemViewType(this, position);
    }

    @Override
    @NonNull
    public final ViewTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewTypeHolder holder = mProvider.onCreateViewHolder(this, parent, viewType);
        // Holders with a negative view type, such as the load-more footer (-2), get no item click
        // listener.
        if (viewType < 0) return holder;
        // The listener is checked when the holder is created, so a listener set later reaches only
        // holders created afterwards.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClicked(RecyclerAdapter.this,holder,
                            holder.getLayoutPosition());
                }
            });
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(@NonNull ViewTypeHolder holder, int position) {
        // A null payload list tells the provider to do a full bind. The overload below passes
        // RecyclerView's partial-update payloads.
        mProvider.onBindViewHolder(this, position, holder, null);
    }

    @Override
    public final void onBindViewHolder(@NonNull ViewTypeHolder holder, int position, List<Object> payloads) {
        mProvider.onBindViewHolder(this, position, holder, payloads);
    }

    @Override
    public final void onViewRecycled(@NonNull ViewTypeHolder holder) {
        super.onViewRecycled(holder);
        mProvider.onUnbindViewHolder(this, holder);
    }

    @CallSuper
    @Override
    public void onViewAttachedToWindow(@NonNull ViewTypeHolder holder) {
        super.onViewAttachedToWindow(holder);
        mProvider.onAttachToWindow(this, holder);
    }

    @CallSuper
    @Override
    public void onViewDetachedFromWindow(@NonNull ViewTypeHolder holder) {
        super.onViewDetachedFromWindow(holder);
        mProvider.onDetachFromWindow(this, holder);
    }

    @Override
    public int getItemCount() {
        // Example: with load more on, 5 items give 6 rows, the last being the footer; an empty
        // list gives 0, so no footer shows without data.
        if (!mProvider.isEnableLoadMore()) {
            return mData.size();
        }
        return mData.isEmpty() ? 0 : mData.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        if (!hasStableIds()) {
            // Without stable ids the base class returns RecyclerView.NO_ID.
            return super.getItemId(position);
        }
        final int size = mData.size();
        // check load more can do stable entry
        if (mProvider.isEnableLoadMore() && position >= size) {
            // all equals
            return Integer.MIN_VALUE;
        }
        final D item = getItem(position);
        // Items that are not StableIdEntry use hashCode, so two items with equal hashes get the
        // same id.
        return item instanceof StableIdEntry ? ((StableIdEntry) item).getId() : item.hashCode();
    }

    /**
     * 获取当前类型提供者
     *
     * @return ViewType Provider
     */
    public ViewTypeProvider<D> getTypeProvider() {
        return mProvider;
    }

    /**
     * 获取数据列表
     *
     * @return collections
     */
    public List<D> getCollections() {
        return mData;
    }

    /**
     * 设置一个 Adapt 监听器
     *
     * @param adapterListener 监听器
     */
    public void setAdapterListener(OnAdaptListener adapterListener) {
        mOnAdapterListener = adapterListener;
    }

    /**
     * 点击监听器
     *
     * @param clickListener 监听器
     */
    public void setItemClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    @SuppressWarnings({"WeakerAccess", "unchecked"})
    public <ITEM extends D> ITEM getItem(int position) {
        // The cast is unchecked and erased, so a wrong ITEM type fails with ClassCastException at
        // the caller's assignment, not here.
        return (ITEM) mData.get(position);
    }

    @SuppressWarnings({"WeakerAccess", "unchecked"})
    public <ITEM extends D> ITEM getItemAs(int position, @NonNull Class<ITEM> type) {
        // The type argument only drives inference of ITEM; it is not used to check the element.
        return (ITEM) mData.get(position);
    }

    /**
     * 数据列表添加一条数据, 并且刷新界面
     *
     * @param item 数据
     */
    public void add(D item) {
        // Appending uses the current size as the insert position.
        add(mData.size(), item);
    }

    /**
     * 将一条数据添加到指定位置, 并且刷新界面
     *
     * @param position 位置
     * @param item     数据
     */
    public void add(int position, D item) {
        // The position must be between 0 and size; otherwise List.add throws before any notify is
        // sent.
        mData.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * 添加到所有数据中
     *
     * @param items 数据列表
     */
    public void addData(List<? extends D> items) {
        if (items != null && !items.isEmpty()) {
            mData.addAll(items);
            final int addSize = items.size();
            // The inserted range starts at the new size minus the added count. Example: 3 items
            // plus 2 new gives a start of 3 and a count of 2.
            notifyItemRangeInserted(mData.size() - addSize, addSize);
        }
    }

    /**
     * 添加一组数据到指定位置
     *
     * @param position 位置
     * @param items    数据列表
     */
    public void addData(int position, List<? extends D> items) {
        if (items != null && !items.isEmpty()) {
            mData.addAll(position, items);
            notifyItemRangeInserted(position, items.size());
        }
    }

    /**
     * 通过 Item 对象移除, 并刷新界面
     *
     * @param item item
     */
    public void remove(final D item) {
        // indexOf returns -1 when the item is absent, which remove(int) ignores.
        remove(mData.indexOf(item));
    }

    /**
     * 移除指定位置的数据, 并且刷新界面
     *
     * @param index 位置
     */
    public void remove(int index) {
        // Only negative indexes are rejected here; an index at or past the size makes List.remove
        // throw.
        if (index < 0) {
            return;
        }
        mData.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * 从指定位置开始，移除指定个数数据
     *
     * @param index    位置
     * @param removeSize 移除数量
     */
    public void remove(final int index, final int removeSize) {
        if (isInValidIndex(index)) {
            return;
        }
        // Both ends must be valid. Example: index 2 and removeSize 3 on a list of 5 gives
        // lastIndex 4, which is valid; on a list of 4 it is not, and nothing is removed.
        int lastIndex = index + removeSize - 1;
        if (isInValidIndex(lastIndex)) {
            return;
        }
        // subList's end is exclusive, hence lastIndex + 1.
        mData.subList(index, lastIndex + 1).clear();
        notifyItemRangeRemoved(index, removeSize);
    }


    /**
     * 修改指定位置的数据, 并刷新界面
     *
     * @param index 位置
     * @param item  数据
     */
    public void set(final int index, final D item) {
        // An out-of-range index is ignored silently, with no change and no notify.
        if (isInValidIndex(index)) {
            return;
        }
        mData.set(index, item);
        notifyItemChanged(index);
    }

    /**
     * 移除所有数据, 刷新界面
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * use equals to find the real position and update
     *
     * @param data old data
     */
    @SuppressWarnings("unused")
    public final void notifyItemChanged(final D data) {
        // Matching uses equals, and only the first match is refreshed.
        final int index = mData.indexOf(data);
        if (isInValidIndex(index)) {
            return;
        }
        notifyItemChanged(index);
    }

    /**
     * 刷新数据列表
     *
     * @param items 数据
     */
    public void refreshData(List<? extends D> items) {
        // A null list behaves like clear().
        if (items == null) {
            clear();
            return;
        }
        mData.clear();
        mData.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * 根据比较器计算差异, 进行数据比对更新, 自动计算变化
     *
     * @param newItems    新数据列表
     * @param itemsChecker 比较器
     */
    public void refreshDiff(List<? extends D> newItems, ItemsChecker itemsChecker) {
        refreshDiff(newItems, itemsChecker, false);
    }

    /**
     * 根据比较器计算差异, 进行数据比对更新, 自动计算变化
     *
     * @param newItems           新列表数据
     * @param itemsChecker        数据比较器
     * @param arrangeMoveChanges 是否需要考虑 move 情况
     */
    public void refreshDiff(List<? extends D> newItems, final ItemsChecker itemsChecker, boolean arrangeMoveChanges) {
        // oldItems is the same object as mData. The diff is computed while it still holds the old
        // contents, and updateData clears that list, so the order below must stay.
        final List<D> oldItems = mData;
        final int oldSize = oldItems.size();
        // A null new list counts as size 0, so DiffUtil never asks the callbacks for a new
        // position.
        final int newSize = newItems == null ? 0 : newItems.size();
        final DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                new DiffUtil.Callback() {

                    @Override
                    public int getOldListSize() {
                        return oldSize;
                    }

                    @Override
                    public int getNewListSize() {
                        return newSize;
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        return itemsChecker.areItemsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        return itemsChecker.areContentsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
                    }

                    @Nullable
                    @Override
                    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                        return itemsChecker.getChangePayload(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
                    }
                }, arrangeMoveChanges);
        // The data is replaced before dispatching, so the notify calls land while getItemCount and
        // binding already see the new list.
        updateData(newItems);
        result.dispatchUpdatesTo(this);
    }

    /**
     * 根据计算差异后的结果, 直接刷新本地数据列表
     *
     * @param newItems diff data
     */
    public void updateData(@Nullable List<? extends D> newItems) {
        // Sends no notify; the caller must dispatch changes, as refreshDiff does.
        mData.clear();
        if (newItems != null && !newItems.isEmpty()) {
            mData.addAll(newItems);
        }
    }

    /**
     * 加载更多完成后, 标记一下状态
     * <p>
     * 通过此方法来刷新 LoadMore 所对应的 ViewHolder 的状态显示
     *
     * @param state 状态
     */
    public void markLoadMoreCompleted(int state) {
        // Does nothing when the provider has load more disabled.
        if (!mProvider.isEnableLoadMore()) return;
        // -2: view type of the load more binder
        final AbstractBinder<D, ?> viewTypeBinder = mProvider.findViewBinderByType(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
        if (viewTypeBinder == null) return;
        // Assumes the binder registered under the load-more view type is a LoadMoreBinder; any
        // other type throws ClassCastException.
        LoadMoreBinder loadMoreBinder = (LoadMoreBinder) viewTypeBinder;
        loadMoreBinder.setCurrentState(state);
        // The state is stored even when no view is attached; the footer is redrawn only while a
        // RecyclerView is known.
        if (mRecyclerView != null) {
            loadMoreBinder.refreshState(mRecyclerView);
        }
    }

    private boolean isInValidIndex(int index) {
        // The valid range is 0 to size - 1, so the load-more footer position always counts as
        // invalid.
        return index < 0 || index >= mData.size();
    }
}
