/*
 * Drives one footer row that shows loading, error or completed feedback and asks for the next
 * page. The state lives in mCurrentState and is shared by every holder this binder creates.
 * onBindViewHolder reads the state and asks the LoadMoreListener for more data when idle, and
 * switchState shows the matching child view by id and records the new state. A click on the error
 * view retries the same way, and refreshState makes the adapter rebind its last item so the
 * current state is redrawn.
 */
package androidx.arch.ui.recycler.binder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewFinder;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class LoadMoreBinder<DATA> extends AbstractBinder<DATA, DATA> {

    /**
     * 加载中的布局状态
     */
    public static final int STATE_LOADING = 0x01;

    /**
     * 加载完成的布局状态，此时没有数据可加载
     */
    public static final int STATE_COMPLETE = 0x02;

    /**
     * 加载发生异常
     */
    public static final int STATE_ERROR = 0x03;

    /**
     * 加载空闲状态
     */
    public static final int STATE_IDLE = 0x00;

    /**
     * 加载更多的显示类型
     */
    public static final int VIEW_TYPE_LOAD_MORE = -2;

    /**
     * Source-retained, so it only lets tools flag ints outside the four states passed to
     * switchState; nothing is checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_IDLE, STATE_LOADING, STATE_COMPLETE, STATE_ERROR})
    public @interface State {}

    private LoadMoreListener mLoadMoreListener;
    private OnStateChangedListener mOnStateChangedListener;
    /**
     * Starts idle, so the first bind of the footer row calls onPerformLoadMore straight away.
     */
    private int mCurrentState = STATE_IDLE;

    /**
     * 设置加载更多的监听
     *
     * @param listener 监听
     */
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.mLoadMoreListener = listener;
    }

    public void setStateChangedListener(OnStateChangedListener l) {
        mOnStateChangedListener = l;
    }

    /**
     * Only records the state and notifies the listener once per real change; for example, IDLE to
     * LOADING calls onStateChanged(0, 1). It touches no view, so callers use refreshState to
     * redraw. No method here moves to STATE_ERROR on its own; callers set it through this method
     * or switchState.
     */
    public final void setCurrentState(int state) {
        if (mCurrentState == state) {
            return;
        }
        int oldState = mCurrentState;
        mCurrentState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(oldState, state);
        }
    }

    /**
     * 刷新当前的状态
     */
    public final void refreshState(RecyclerView recyclerView) {
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Assumes the load-more row is the last item.
        final int index = adapter.getItemCount() - 1;
        // Guards the empty adapter, where index is -1; with 10 items it rebinds position 9.
        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * 创建加载更多视图
     *
     * @param adapter  adapter
     * @param parent   parent
     */
    @Override
    protected ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<DATA> adapter,
            ViewGroup parent) {
        final View loadMoreView = createLoadMoreView(adapter, parent);
        return new ViewTypeHolder(loadMoreView);
    }

    @Override
    protected void registerChildViewClickEvent(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder,
            ViewGroup parent) {
        // Runs once per created holder, right after onCreateViewTypeHolder. If the view has no
        // child with the error id, no retry handler is attached.
        final View error = holder.getFinder().find(getErrorViewId());
        if (error == null) {
            return;
        }
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry mirrors the idle branch of onBindViewHolder on this holder. A true
                // result shows loading, a false result returns to idle and hides the whole row,
                // and with no listener the row shows completed.
                if (mLoadMoreListener != null) {
                    boolean load = mLoadMoreListener.onPerformLoadMore();
                    if (load) {
                        /* 加载中 */
                        switchState(STATE_LOADING, holder);
                    } else {
                        /*
                         * 注意，此时不会设置完成状态，而是回到空闲状态
                         */
                        switchState(STATE_IDLE, holder);
                    }
                } else {
                    switchState(STATE_COMPLETE, holder);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(
            RecyclerAdapter<DATA> adapter,
            DATA data,
            ViewTypeHolder holder,
            List<Object> payloads
    ) {
        // Only the idle state starts a load; the other states just reapply their visibility,
        // because a recycled holder may still show an older state. While the listener keeps
        // returning false, the row stays hidden and every later bind asks again.
        switch (mCurrentState) {
            case STATE_IDLE: {
                if (mLoadMoreListener != null) {
                    final boolean load = mLoadMoreListener.onPerformLoadMore();
                    if (load) {
                        switchState(STATE_LOADING, holder);
                    } else {
                        switchState(STATE_IDLE, holder);
                    }
                } else {
                    switchState(STATE_COMPLETE, holder);
                }
                break;
            }
            case STATE_LOADING: {
                switchState(STATE_LOADING, holder);
                break;
            }
            case STATE_COMPLETE: {
                switchState(STATE_COMPLETE, holder);
                break;
            }
            case STATE_ERROR: {
                switchState(STATE_ERROR, holder);
                break;
            }
            default:
                break;
        }

    }

    /**
     * 切换当前的状态
     *
     * @param state  状态
     * @param holder holder
     */
    public void switchState(@State int state, ViewTypeHolder holder) {
        final ViewFinder finder = holder.getFinder();
        switch (state) {
            case STATE_LOADING:
                holder.itemView.setVisibility(View.VISIBLE);
                finder.visible(getLoadingViewId());
                finder.gone(getErrorViewId());
                finder.gone(getCompletedViewId());
                break;
            case STATE_ERROR:
                holder.itemView.setVisibility(View.VISIBLE);
                finder.gone(getLoadingViewId());
                finder.visible(getErrorViewId());
                finder.gone(getCompletedViewId());
                break;
            case STATE_COMPLETE:
                holder.itemView.setVisibility(View.VISIBLE);
                finder.gone(getLoadingViewId());
                finder.gone(getErrorViewId());
                finder.visible(getCompletedViewId());
                break;
            // Covers STATE_IDLE and any value outside the four states, hiding the whole row
            // instead of a child.
            default: {
                holder.itemView.setVisibility(View.GONE);
                break;
            }
        }
        // Stored after the views change, so the state listener runs when the row already shows the
        // new state. An unknown value is stored too, and the default branch of onBindViewHolder
        // then leaves the view as it is.
        setCurrentState(state);
    }

    /**
     * 获取当前加载更多的视图
     *
     * @return view
     */
    protected abstract View createLoadMoreView(RecyclerAdapter<?> adapter, ViewGroup parent);

    /**
     * 加载中的视图 ID
     *
     * @return id
     */
    protected abstract int getLoadingViewId();

    /**
     * 加载失败的视图 ID
     *
     * @return id
     */
    protected abstract int getErrorViewId();

    /**
     * 加载完成的视图 ID
     *
     * @return id
     */
    protected abstract int getCompletedViewId();

    /**
     * 回调发生了改变
     */
    public interface OnStateChangedListener {
        /**
         * Called only when the new state differs from the old one.
         */
        void onStateChanged(int oldState, int newState);
    }

    /**
     * 加载更多接口
     */
    public interface LoadMoreListener {

        /**
         * 执行加载更多数据
         *
         * @return true 如果成功，false 反之
         */
        boolean onPerformLoadMore();
    }

}
