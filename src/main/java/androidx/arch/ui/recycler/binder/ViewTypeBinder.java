/*
 * Builds a binder out of separate parts. A required ViewTypeCreator picks the rows and builds
 * holders, an optional ViewEventPerformer wires events once per created holder, an optional
 * ViewInjector binds and unbinds data, and an optional ViewMonitor hears attach and detach. Each
 * hook forwards to its part, and a null optional part turns that hook into a no-op.
 */
package androidx.arch.ui.recycler.binder;

import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.listener.ViewEventPerformer;

import java.util.List;

public final class ViewTypeBinder<DATA, F extends DATA> extends AbstractBinder<DATA, F> {

    private final ViewTypeCreator<DATA> mCreator;

    private final ViewInjector<DATA, F> mInjector;

    private final ViewMonitor<DATA> mMonitor;

    private final ViewEventPerformer<DATA> mPerformer;

    /**
     * Gives a binder that creates views but binds no data and registers no events.
     */
    public ViewTypeBinder(ViewTypeCreator<DATA> creator) {
        this(creator, null, null, null);
    }

    public ViewTypeBinder(ViewTypeCreator<DATA> creator,
            ViewEventPerformer<DATA> performer,
            ViewInjector<DATA, F> injector,
            ViewMonitor<DATA> monitor) {
        this.mCreator = creator;
        this.mPerformer = performer;
        this.mInjector = injector;
        this.mMonitor = monitor;

        // Checked before the object can be used, and mCreator is final, so typeOf and
        // onCreateViewTypeHolder always have a creator to call.
        if (mCreator == null) {
            throw new IllegalArgumentException("ViewTypeCreator can not be null");
        }
    }

    @Override
    public boolean typeOf(RecyclerAdapter<DATA> adapter, int position) {
        // ViewTypeCreator.typeOf returns false unless overridden, so a creator that does not
        // override it never claims a position.
        return mCreator.typeOf(adapter, position);
    }

    /**
     * <p>当前对象 attach 到当前创建对应 {@link ViewHolder} 的位置
     *
     * @param adapter adapter
     * @param holder  当前持有者
     */
    @Override
    public final void onAttachToWindow(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder) {
        if (mMonitor != null) {
            mMonitor.onAttachToWindow(adapter, holder);
        }
    }

    /**
     * <p>当前对象 detach 到当前创建对应 {@link ViewHolder} 的位置
     *
     * @param adapter adapter
     * @param holder  当前持有者
     */
    @Override
    public final void onDetachFromWindow(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder) {
        if (mMonitor != null) {
            mMonitor.onDetachFromWindow(adapter, holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerAdapter<DATA> adapter,
            F data,
            ViewTypeHolder holder,
            List<Object> payloads) {
        // With no injector the holder keeps whatever the creator built, and no data is applied.
        if (mInjector != null) {
            mInjector.onBindViewHolder(adapter, data, holder, payloads);
        }
    }

    @Override
    public final void onUnbindViewHolder(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder) {
        if (mInjector != null) {
            mInjector.onUnbindViewHolder(adapter, holder);
        }
    }

    @Override
    public ViewTypeHolder onCreateViewTypeHolder(RecyclerAdapter<DATA> adapter,
            ViewGroup parent) {
        return mCreator.onCreateViewHolder(adapter, parent);
    }

    @Override
    protected void registerChildViewClickEvent(RecyclerAdapter<DATA> adapter, ViewTypeHolder holder,
            ViewGroup parent) {
        if (mPerformer != null) {
            // Reached from AbstractBinder.onCreateViewHolder right after the holder is created, so
            // events are set up once per holder rather than on each bind.
            mPerformer.onPerformEvent(adapter, holder, parent);
        }
    }
}
