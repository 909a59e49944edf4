package androidx.arch.ui.recycler.listener;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

/**
 * This ViewEventPerformer is use for bind view event
 *
 * @param <D> the type of data which you wanna express
 */
public interface ViewEventPerformer<D> {
    /**
     * bind your event for the {@link ViewTypeHolder} itemView
     *
     * @param adapter the adapter
     * @param holder  the holder which type is same with this binder with your supply parser
     * @param parent  the parent view group
     */
    void onPerformEvent(RecyclerAdapter<D> adapter, ViewTypeHolder holder, @NonNull ViewGroup parent);
}
