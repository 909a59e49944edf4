package androidx.arch.ui.recycler.binder;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;

/**
 * <p>当前的类型决策者
 *
 * @param <DATA> DATA
 */
public interface TypeDecider<DATA> {

    /**
     * <p>当前的是否是当前类型的一个实例
     *
     * @param adapter  适配器
     * @param position 位置
     *
     * @return 如果指定的类型是当前的类型，那么返回 {@code true}
     */
    boolean typeOf(RecyclerAdapter<DATA> adapter, int position);
}
