package androidx.arch.ui.recycler.types;

import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.AbstractBinder;
import androidx.arch.ui.recycler.binder.ViewMonitor;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

import java.util.List;

/**
 * 视图类型注册者
 */
public interface ViewTypeProvider<D> extends ViewMonitor<D> {

    /**
     * 返回指定位置的视图itemViewType。
     *
     * @param position 索引位置
     * @return type
     */
    int getItemViewType(RecyclerAdapter<D> adapter, int position);

    /**
     * 是否启用了 稳定列表元素执行方式
     *
     * @return true 启用 false 未启用
     */
    boolean hasStableId();

    /**
     * 是否启用了加载更多功能
     *
     * @return true 启用 false 未启用
     */
    boolean isEnableLoadMore();

    /**
     * 根据类型获取已注册的视图绑定者
     *
     * @param viewType 视图类型
     * @return 视图绑定者 {@link AbstractBinder}
     */
    AbstractBinder<D, ?> findViewBinderByType(int viewType);

    /**
     * 根据view binder的类对象获取已注册的视图绑定者
     *
     * @param binderClass type
     * @return binder
     */
    AbstractBinder<D, ?> findViewBinderByClass(Class<?> binderClass);

    /**
     * 创建item视图类型。
     *
     * @param adapter  {@link RecyclerAdapter}
     * @param parent   父视图
     * @param viewType 视图类型
     * @return {@link ViewTypeHolder}
     */
    ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent, int viewType);

    /**
     * item视图类型绑定数据。
     *
     * @param adapter  {@link RecyclerAdapter}
     * @param position 索引位置
     * @param holder   {@link ViewTypeHolder}
     * @param payloads 局部刷新数据
     */
    void onBindViewHolder(RecyclerAdapter<D> adapter, int position, ViewTypeHolder holder, List<Object> payloads);

    /**
     * 解绑item视图类型
     *
     * @param adapter {@link RecyclerAdapter}
     * @param holder  {@link ViewTypeHolder}
     */
    void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder);
}
