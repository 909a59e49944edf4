/*
 * Receives the RecyclerView an adapter is attached to or detached from, as two separate callbacks.
 */
package androidx.arch.ui.recycler.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface OnAdaptListener {
    void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView);

    void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView);
}
