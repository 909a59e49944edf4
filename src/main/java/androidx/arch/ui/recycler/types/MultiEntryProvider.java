/*
 * Registers several view types for a list of MultiViewTypeEntry items, where each item reports its
 * own view type and the provider looks up the binder stored under that key in the inherited
 * mTypes. Layout overloads wrap the layout in an inflating ViewTypeCreator, and creator overloads
 * fill missing parts with null and fall through to the five-argument form. That form wraps the
 * parts in a ViewTypeBinder and hands it to register(int, AbstractBinder). Configuration overrides
 * call the base class and return this, so chained calls keep the MultiEntryProvider type.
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
import androidx.arch.ui.recycler.listener.ViewEventPerformer;
import androidx.arch.ui.recycler.mark.MultiViewTypeEntry;

/**
 * 多类型实体布局#可声明式
 */
public class MultiEntryProvider extends BaseMultiViewTypeProvider<MultiViewTypeEntry> {

    /**
     * The item at position supplies the type itself, so no separate handler is needed; for
     * example, an entry whose getItemViewType returns 3 gives view type 3 for that row, matching a
     * register(3, ...) call.
     */
    @Override
    protected int resolveItemViewType(RecyclerAdapter<MultiViewTypeEntry> adapter, int position) {
        final MultiViewTypeEntry typeEntry = adapter.getItem(position);
        return typeEntry.getItemViewType();
    }

    /**
     * Load-more classes and their subclasses go straight to the load-more key; any other class
     * needs an exact class match among the registered binders, and null means none matched.
     */
    @Override
    public AbstractBinder<MultiViewTypeEntry, ?> findViewBinderByClass(Class<?> binderClass) {
        if (LoadMoreBinder.class.isAssignableFrom(binderClass)) {
            // -2 为加载更多视图类型
            return mTypes.get(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
        }
        // Walks mTypes by index and returns the first exact match, so if two view types share one
        // binder class, the one met first in this iteration order is returned.
        for (int i = 0, size = mTypes.size(); i < size; i++) {
            final AbstractBinder<MultiViewTypeEntry, ?> binder = mTypes.valueAt(i);
            if (binder.getClass().equals(binderClass)) {
                return binder;
            }
        }
        return null;
    }

    /**
     * Layout-only registration; the event performer, injector and monitor are passed as null.
     */
    public MultiEntryProvider register(int viewType, int layout) {
        return register(viewType, layout, null, null, null);
    }

    /**
     * ViewInjector.MultiEntry<D> lets the injector be typed to a concrete entry subclass D while
     * the provider itself handles MultiViewTypeEntry.
     */
    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, int layout, ViewInjector.MultiEntry<D> viewInjector) {
        return register(viewType, layout, null, viewInjector, null);
    }

    public MultiEntryProvider register(int viewType, int layout, ViewEventPerformer<MultiViewTypeEntry> eventPerformer) {
        return register(viewType, layout, eventPerformer, null, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, int layout, ViewEventPerformer<MultiViewTypeEntry> eventPerformer,
                                                                      ViewInjector.MultiEntry<D> viewInjector) {
        return register(viewType, layout, eventPerformer, viewInjector, null);
    }

    /**
     * Creator overloads take a ViewTypeCreator for MultiViewTypeEntry directly and pass null for
     * the parts not given before reaching the five-argument form.
     */
    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> typeCreator) {
        return register(viewType, typeCreator, null, null, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> typeCreator,
                                                                      ViewInjector.MultiEntry<D> viewInjector) {
        return register(viewType, typeCreator, null, viewInjector, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> typeCreator,
                                                                      ViewEventPerformer<MultiViewTypeEntry> eventHandler) {
        return register(viewType, typeCreator, eventHandler, null, null);
    }

    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, ViewTypeCreator<MultiViewTypeEntry> typeCreator,
                                                                      ViewEventPerformer<MultiViewTypeEntry> eventHandler,
                                                                      ViewInjector.MultiEntry<D> viewInjector) {
        return register(viewType, typeCreator, eventHandler, viewInjector, null);
    }

    /**
     * Wraps layout in an anonymous ViewTypeCreator that inflates it into parent each time a holder
     * of this type is created.
     */
    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType, final int layout,
                                                                      final ViewEventPerformer<MultiViewTypeEntry> eventPerformer,
                                                                      final ViewInjector.MultiEntry<D> viewInjector,
                                                                      final ViewMonitor<MultiViewTypeEntry> viewMonitor) {
        return register(viewType, new ViewTypeCreator<MultiViewTypeEntry>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<MultiViewTypeEntry> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(layout, parent);
            }
        }, eventPerformer, viewInjector, viewMonitor);
    }

    /**
     * Every registration path ends here: one ViewTypeBinder is built from the creator, performer,
     * injector and monitor and stored through register(int, AbstractBinder).
     */
    public <D extends MultiViewTypeEntry> MultiEntryProvider register(int viewType,
                                                                      ViewTypeCreator<MultiViewTypeEntry> typeCreator,
                                                                      ViewEventPerformer<MultiViewTypeEntry> eventPerformer,
                                                                      ViewInjector.MultiEntry<D> viewInjector,
                                                                      ViewMonitor<MultiViewTypeEntry> viewMonitor) {
        return register(viewType, new ViewTypeBinder<>(typeCreator, eventPerformer, viewInjector, viewMonitor));
    }

    /**
     * Final, so this single entry point stores the binder via the base class; returning this keeps
     * the MultiEntryProvider type for chaining.
     */
    @Override
    public final MultiEntryProvider register(int viewType, AbstractBinder<MultiViewTypeEntry, ?> binder) {
        super.register(viewType, binder);
        return this;
    }

    /**
     * This and the remaining overrides only narrow the return type; their behaviour comes entirely
     * from the base class.
     */
    @Override
    public MultiEntryProvider enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    @Override
    public MultiEntryProvider enableUnknownViewType(AbstractBinder.Target<MultiViewTypeEntry> unknownBinder) {
        super.enableUnknownViewType(unknownBinder);
        return this;
    }

    @Override
    public MultiEntryProvider enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    @Override
    public MultiEntryProvider enableLoadMore(LoadMoreBinder<MultiViewTypeEntry> binder) {
        super.enableLoadMore(binder);
        return this;
    }

    @Override
    public MultiEntryProvider setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    @Override
    public MultiEntryProvider setHasStableIds(boolean enable) {
        super.setHasStableIds(enable);
        return this;
    }
}
