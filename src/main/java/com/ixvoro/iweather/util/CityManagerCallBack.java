/*
 * Supports drag-to-reorder in a RecyclerView city list and turns swiping off. Long-press drags go
 * up or down on every row except the first, the last, and any row whose swipe menu is open. Each
 * move is passed to the ItemTouchHelperAdapter, which swaps the data and decides whether the move
 * is accepted.
 */
package com.ixvoro.iweather.util;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoro.iweather.ui.widget.SwipeMenuLayout;

public class CityManagerCallBack extends ItemTouchHelper.Callback {
    /**
     * Receives every drag move. Its boolean answer tells ItemTouchHelper whether the move took
     * effect.
     */
    private ItemTouchHelperAdapter mAdapter;

    public CityManagerCallBack(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        // 第一项和最后一项不可拖动
        if (viewHolder.getAdapterPosition() == 0
                || (adapter != null && viewHolder.getAdapterPosition() == adapter.getItemCount() - 1)) {
            // Zero flags block both dragging and swiping for these rows.
            return makeMovementFlags(0, 0);
        }

        // A row whose swipe menu is open cannot be dragged until the menu is closed.
        if (viewHolder.itemView instanceof SwipeMenuLayout) {
            SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) viewHolder.itemView;
            if (swipeMenuLayout.isOpen()) {
                return makeMovementFlags(0, 0);
            }
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;

        // Swipe flags are 0, so ItemTouchHelper never calls onSwiped.
        return makeMovementFlags(dragFlags, 0);

    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Both arguments are adapter positions. Returning true lets ItemTouchHelper treat the rows
        // as moved.
        return mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    /**
     * Implemented by the list adapter so that it can swap its data between two positions when a
     * drag crosses rows.
     */
    public interface ItemTouchHelperAdapter {
        //数据交换
        boolean onItemMove(int fromPosition, int toPosition);
    }

}
