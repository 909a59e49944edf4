package androidx.arch.ui.recycler.binder;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

/**
 * <p>视图 attach / detach 的监听
 *
 * @param <DATA> 适配器数据
 */
public interface ViewMonitor<DATA> {

    /**
     * <p>当前对象 attach 到当前创建对应 {@link ViewHolder} 的位置
     *
     * @param adapter adapter
     * @param holder  当前持有者
     */
    void onAttachToWindow(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder);

    /**
     * <p>当前对象 detach 到当前创建对应 {@link ViewHolder} 的位置
     *
     * @param adapter adapter
     * @param holder  当前持有者
     */
    void onDetachFromWindow(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder);
}
