package androidx.arch.ui.recycler.binder;

import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

/**
 * <p>标准定义的创建 {@link ViewHolder} 抽象类型
 *
 * <p>用于决定 viewType，
 * 同时创建对应的 {@link #onCreateViewHolder(RecyclerAdapter, ViewGroup)} {@link ViewHolder} 实例
 *
 * @param <DATA> 数据类型
 */
public abstract class ViewTypeCreator<DATA> implements TypeDecider<DATA> {

    /**
     * <p>当前的是否是当前类型的一个实例
     *
     * @param adapter  适配器
     * @param position 位置
     *
     * @return 如果指定的类型是当前的类型，那么返回 {@code true}, 进行后续的 {@link #onCreateViewHolder(RecyclerAdapter, ViewGroup)}
     */
    @Override
    public boolean typeOf(RecyclerAdapter<DATA> adapter, int position) {
        // Default matches no position; a creator that does not override this never has its views
        // created.
        return false;
    }

    /**
     * <p>当前的视图 {@link #typeOf(RecyclerAdapter, int)} <b>返回 true 才会调用此方法</b>
     * <p>创建 {@link ViewHolder} 实例
     *
     * @param parent  {@link ViewGroup} 响应创建的父对象
     * @param adapter 原始数据的 {@link RecyclerAdapter} 实例
     *
     * @return {@link ViewTypeHolder} 实例
     */
    public abstract ViewTypeHolder onCreateViewHolder(RecyclerAdapter<DATA> adapter,
            ViewGroup parent);
}
