/*
 * Reports a click on one item, passing its adapter, its view holder and its position.
 */
package androidx.arch.ui.recycler.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface OnItemClickListener {
    void onItemClicked(@NonNull RecyclerView.Adapter adapter, @NonNull RecyclerView.ViewHolder holder, int position);
}
