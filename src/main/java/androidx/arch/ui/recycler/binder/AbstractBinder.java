package androidx.arch.ui.recycler.binder;

import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.mark.MultiViewTypeEntry;

import java.util.List;

/**
 * <p>可选择的 {@link RecyclerView.ViewHolder} 项目</p>
 *
 * 通过知道 typeIndex 以及对应的 viewType
 */
@SuppressWarnings("unchecked")
public abstract class AbstractBinder<DATA, TARGET extends DATA> implements TypeDecider<DATA> {
    
    /**
     * 当前的类为一个不完全类，融合 {@link RecyclerAdapter} 通过 {@link ViewTypeHolder} 管理显示
     */
    public final ViewTypeHolder onCreateViewHolder(RecyclerAdapter<DATA> adapter, ViewGroup parent) {
        // The holder must exist before click handlers are registered, since subclasses look up
        // child views through it.
        ViewTypeHolder vth = onCreateViewTypeHolder(adapter, parent);
        // Registration runs once per created holder, not per bind, so listeners set here survive
        // recycling and must read state at click time rather than capture bound data.
        registerChildViewClickEvent(adapter, vth, parent);
        return vth;
    }

    /**
     * <p>由 {@link RecyclerAdapter}
     * 自动控制视图的，当绑定 {@link ViewTypeHolder} 与数据对象的关系
     *
     * <p>不完全形的视图基类，{@link ViewTypeHolder} 控制生效，通过数据进行 {@link View} 显示，
     * 不完全形 holder 为类型 {@link LoadMoreBinder#VIEW_TYPE_LOAD_MORE} ，即加载更多的项目显示
     *
     * @param adapter {@link RecyclerAdapter}
     * @param position 位置
     * @param holder {@link ViewTypeHolder}
     * @param payloads 载荷数据
     */
    public final void onBindViewHolder(RecyclerAdapter<DATA> adapter, int position,
            ViewTypeHolder holder, List<Object> payloads) {
        // 加载更多类型没有对应的数据
        if (holder.getItemViewType() == LoadMoreBinder.VIEW_TYPE_LOAD_MORE) {
            // 加载更多的 data 为 null
            onBindViewHolder(adapter, null, holder, payloads);
            // Returning here keeps the adapter from being asked for an item at the load-more
            // position, which has no backing data.
            return;
        }
        // 根据 position 获取数据
        final DATA data = adapter.getItem(position);
        // Unchecked cast: a wrong binder for this position fails only when the subclass uses the
        // data, not here.
        onBindViewHolder(adapter, (TARGET) data, holder, payloads);
    }
    
    /**
     * <p>当前对象 attach 到当前创建对应 {@link ViewHolder} 的位置
     *
     * @param adapter       适配器
     * @param holder        当前持有者
     */
    public void onAttachToWindow(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder) {}
    
    /**
     * <p>当前对象 detach 到当前创建对应 {@link ViewHolder} 的位置
     *
     * @param adapter       适配器
     * @param holder        当前持有者
     */
    public void onDetachFromWindow(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder) {}
    
    /**
     * <p>当需要将 data 与 {@link ViewHolder} 根据不同位置进行绑定的时候，应该进行对应的内部操作
     *
     * @param adapter  适配器
     * @param data     数据对象，可能为空，加载更多项目 {@link LoadMoreBinder#VIEW_TYPE_LOAD_MORE} 数据为空
     * @param holder   当前持有者
     * @param payloads 载荷数据
     */
    public abstract void onBindViewHolder(
            RecyclerAdapter<DATA> adapter,
            TARGET data,
            ViewTypeHolder holder,
            List<Object> payloads
    );
    
    /**
     * <p>解除 {@link ViewTypeHolder} 与数据的绑定时回调
     *
     * @param adapter adapter
     * @param holder  持有者
     */
    public void onUnbindViewHolder(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder) {}

    /**
     * 查看当前的是否是当前类型的一个实例
     *
     * @param adapter  适配器
     * @param position 位置
     *
     * @return {@code true} ok
     */
    @Override
    public boolean typeOf(RecyclerAdapter<DATA> adapter, int position) {
        // Default claims no position; subclasses must override it or this binder is never chosen.
        return false;
    }

    /**
     * 创建不同 viewType 的 {@link ViewHolder} 实例
     *
     * @param adapter {@link RecyclerAdapter}
     * @param parent 父 {@link ViewGroup} 对象
     *
     * @return 返回 {@link ViewHolder} 的一个实例
     */
    protected abstract ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<DATA> adapter,
            ViewGroup parent);

    /**
     * 子视图按钮的点击相关事件注册
     *
     * @param adapter {@link RecyclerAdapter}
     * @param holder {@link ViewTypeHolder}
     * @param parent 父 {@link ViewGroup} 对象
     *
     * @see LoadMoreBinder
     */
    protected void registerChildViewClickEvent(RecyclerAdapter<DATA> adapter,
            ViewTypeHolder holder, ViewGroup parent) {
    }

    /**
     * <p>Any 数据类型
     *
     * @param <DATA> 基类
     */
    public static abstract class Any<DATA> extends AbstractBinder<Object, DATA> {}

    /**
     * <p>Target 目标类型，细节数据类型，简单类型 {@link AbstractBinder} 实现
     *
     * @param <DATA> 本身
     */
    public static abstract class Target<DATA> extends AbstractBinder<DATA, DATA> {
    }

    /**
     * <p>多布局类型 {@link AbstractBinder}
     *
     * @param <DATA> 多项目实体 {@link MultiViewTypeEntry} 类型
     */
    public static abstract class MultiEntry<DATA extends MultiViewTypeEntry>
            extends AbstractBinder<MultiViewTypeEntry, DATA> {
    }
}
