/*
 * Registers several view types for a recycler list, each backed by an AbstractBinder stored under
 * its view-type key in the inherited mTypes, and gets the type of each row from a
 * TypeDeclareHandler given at construction rather than from the item itself. Every convenience
 * register overload ends in the five-argument creator form. That form wraps the creator, event
 * performer, injector and monitor in a ViewTypeBinder and passes it to register(int,
 * AbstractBinder), which stores it through the base class. The overridden configuration methods
 * call the base version and return this, so a chain of calls keeps the MultiDeclareProvider type.
 */
package androidx.arch.ui.recycler.types;

import android.view.ViewGroup;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.AbstractBinder;
import androidx.arch.ui.recycler.binder.LoadMoreBinder;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.binder.ViewMonitor;
import androidx.arch.ui.recycler.binder.ViewTypeBinder;
import androidx.arch.ui.recycler.binder.ViewTypeCreator;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.listener.TypeDeclareHandler;
import androidx.arch.ui.recycler.listener.ViewEventPerformer;

/**
 * 多视图类型注册#非可变声明
 */
public class MultiDeclareProvider<D> extends BaseMultiViewTypeProvider<D> {

    /**
     * Decides the view type of every row; on each lookup it receives this provider along with the
     * adapter and the position.
     */
    private final TypeDeclareHandler<D> mTypeHandler;

    public MultiDeclareProvider(TypeDeclareHandler<D> typeHandler) {
        super();
        mTypeHandler = typeHandler;
    }

    /**
     * Forwards every lookup unchanged to the handler; this class adds no default type of its own.
     */
    @Override
    protected int resolveItemViewType(RecyclerAdapter<D> adapter, int position) {
        return mTypeHandler.resolveItemViewType(this, adapter, position);
    }

    /**
     * Any class assignable to LoadMoreBinder, subclasses included, is answered from the load-more
     * key alone without scanning, so the loop below only ever sees non-load-more classes; null
     * comes back when no registered binder has exactly binderClass.
     */
    @Override
    public AbstractBinder<D, ?> findViewBinderByClass(Class<?> binderClass) {
        if (LoadMoreBinder.class.isAssignableFrom(binderClass)) {
            // -2 为加载更多视图类型
            return mTypes.get(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
        }
        // Linear scan over registered binders; the first binder whose class equals binderClass
        // exactly wins, and subclasses do not match.
        for (int i = 0, size = mTypes.size(); i < size; i++) {
            final AbstractBinder<D, ?> binder = mTypes.valueAt(i);
            if (binder.getClass().equals(binderClass)) {
                return binder;
            }
        }
        return null;
    }

    /**
     * Final, so every overload below ends in this one place; it stores the binder through the base
     * class and returns this typed as MultiDeclareProvider.
     */
    @Override
    public final MultiDeclareProvider<D> register(int viewType, AbstractBinder<D, ?> binder) {
        super.register(viewType, binder);
        return this;
    }

    /**
     * Like the overrides that follow, this only narrows the return type, so chained calls such as
     * enableLoadMore().register(...) still see the subclass overloads.
     */
    @Override
    public MultiDeclareProvider<D> enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    @Override
    public MultiDeclareProvider<D> enableLoadMore(LoadMoreBinder<D> binder) {
        super.enableLoadMore(binder);
        return this;
    }

    @Override
    public MultiDeclareProvider<D> enableUnknownViewType(AbstractBinder.Target<D> unknownBinder) {
        super.enableUnknownViewType(unknownBinder);
        return this;
    }

    @Override
    public MultiDeclareProvider<D> enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    @Override
    public MultiDeclareProvider<D> setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    @Override
    public MultiDeclareProvider<D> setHasStableIds(boolean enable) {
        super.setHasStableIds(enable);
        return this;
    }

    /**
     * Layout-only registration: rows of this type are inflated from layout, and the event
     * performer, injector and monitor slots are passed as null.
     */
    public MultiDeclareProvider<D> register(int viewType, int layout) {
        return register(viewType, layout, null, null, null);
    }

    /**
     * F lets the injector be declared for a subtype of D while the provider stays typed to D.
     */
    public <F extends D> MultiDeclareProvider<D> register(int viewType, int layout, ViewInjector<D, F> viewInjector) {
        return register(viewType, layout, null, viewInjector, null);
    }

    public MultiDeclareProvider<D> register(int viewType, int layout, ViewEventPerformer<D> eventPerformer) {
        return register(viewType, layout, eventPerformer, null, null);
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, int layout, ViewEventPerformer<D> eventPerformer,
                                                          ViewInjector<D, F> viewInjector) {
        return register(viewType, layout, eventPerformer, viewInjector, null);
    }

    public MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> typeCreator) {
        return register(viewType, typeCreator, null, null, null);
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> typeCreator,
                                                          ViewInjector<D, F> viewInjector) {
        return register(viewType, typeCreator, null, viewInjector, null);
    }

    public MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> typeCreator,
                                            ViewEventPerformer<D> eventHandler) {
        return register(viewType, typeCreator, eventHandler, null, null);
    }

    public <F extends D> MultiDeclareProvider<D> register(int viewType, ViewTypeCreator<D> typeCreator,
                                                          ViewEventPerformer<D> eventPerformer, ViewInjector<D, F> viewInjector) {
        return register(viewType, typeCreator, eventPerformer, viewInjector, null);
    }

    /**
     * Turns a layout resource into an anonymous ViewTypeCreator that inflates layout into parent
     * each time a holder of this type is created, then continues as the creator form.
     */
    public <F extends D> MultiDeclareProvider<D> register(int viewType, final int layout,
                                                          final ViewEventPerformer<D> eventPerformer,
                                                          final ViewInjector<D, F> viewInjector,
                                                          final ViewMonitor<D> viewMonitor) {
        return register(viewType, new ViewTypeCreator<D>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(layout, parent);
            }
        }, eventPerformer, viewInjector, viewMonitor);
    }

    /**
     * All registration paths reach here and build one ViewTypeBinder per view type from the four
     * parts; passing null for a part is how the shorter overloads leave it out.
     */
    public <F extends D> MultiDeclareProvider<D> register(int viewType,
                                                          ViewTypeCreator<D> typeCreator,
                                                          ViewEventPerformer<D> eventPerformer,
                                                          ViewInjector<D, F> viewInjector,
                                                          ViewMonitor<D> viewMonitor) {
        return register(viewType, new ViewTypeBinder<>(typeCreator, eventPerformer, viewInjector, viewMonitor));
    }

}
