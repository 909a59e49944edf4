package androidx.arch.ui.recycler.binder;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.mark.MultiViewTypeEntry;

import java.util.List;

/**
 * F is a subtype of DATA, so the adapter holds DATA while the injector receives the narrowed item.
 */
public interface ViewInjector<DATA, F extends DATA> {

    /**
     * <p>发生绑定注入相关事件
     *
     * @param adapter      adapter
     * @param data         data
     * @param holder       view holder
     * @param payloads     payloads
     */
    void onBindViewHolder(
            RecyclerAdapter<DATA> adapter,
            F data,
            ViewTypeHolder holder,
            List<Object> payloads
    );

    /**
     * <p>不绑定 {@link ViewHolder} 和数据的时候需要回调当前方法
     *
     * @param adapter adapter
     * @param holder  view holder
     */
    void onUnbindViewHolder(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder);

    /**
     * Adapter data is Object; this injector handles items of one concrete type.
     */
    interface Any<DATA> extends ViewInjector<Object, DATA> {}

    /**
     * Adapter data type and bound type are the same.
     */
    interface Target<DATA> extends ViewInjector<DATA, DATA> {}

    /**
     * Adapter holds MultiViewTypeEntry; this injector binds one of its subtypes.
     */
    interface MultiEntry<DATA extends MultiViewTypeEntry> extends ViewInjector<MultiViewTypeEntry, DATA> {}
}
