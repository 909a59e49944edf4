/*
 * Chooses each item's view type from its runtime class: the index at which that class was
 * registered is the view type. Null items are looked up as Void.class, and when super search is
 * on, an unregistered class falls back to the first registered class it can be assigned to. Each
 * class may be registered once; the register overloads wrap a layout or creator, with optional
 * performer, injector and monitor, into a ViewTypeBinder stored under that index. The fluent
 * setters are overridden to return this subclass for chaining.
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

import java.util.ArrayList;
import java.util.List;

public class MultiClassProvider extends BaseMultiViewTypeProvider<Object> {
    /**
     * A class's index in this list is its view type, so keys in mTypes line up with registration
     * order.
     */
    private final List<Class<?>> mClassTypes = new ArrayList<>();

    /**
     * Off by default, so only exact class matches resolve unless enabled.
     */
    private boolean mEnableSearchSuper;

    /**
     * Takes effect on later lookups, including findViewBinderByClass.
     */
    public MultiClassProvider enableSearchSuper(boolean enable) {
        this.mEnableSearchSuper = enable;
        return this;
    }

    @Override
    protected int resolveItemViewType(RecyclerAdapter<Object> adapter, int position) {
        // A null item is treated as Void.class, so registering Void.class gives null items their
        // own view.
        Object object = adapter.getItem(position);
        return getItemViewTypeByClass(null == object ? Void.class : object.getClass());
    }

    public MultiClassProvider register(Class<?> clazz, int layout) {
        return register(clazz, layout, null, null, null);
    }

    public <D> MultiClassProvider register(Class<D> clazz, int layout, final ViewInjector.Any<D> injector) {
        return register(clazz, layout, null, injector, null);
    }

    public MultiClassProvider register(Class<?> clazz, int layout, final ViewEventPerformer<Object> performer) {
        return register(clazz, layout, performer, null, null);
    }

    public <D> MultiClassProvider register(Class<D> clazz, int layout, final ViewEventPerformer<Object> performer, final ViewInjector.Any<D> injector) {
        return register(clazz, layout, performer, injector, null);
    }

    public <D> MultiClassProvider register(Class<D> clazz, final ViewTypeCreator<Object> creator) {
        return register(clazz, creator, null, null, null);
    }

    public <D> MultiClassProvider register(Class<D> clazz, final ViewTypeCreator<Object> creator, final ViewInjector.Any<D> injector) {
        return register(clazz, creator, null, injector, null);
    }

    public <D> MultiClassProvider register(Class<D> clazz, final ViewTypeCreator<Object> creator, final ViewEventPerformer<Object> performer) {
        return register(clazz, creator, performer, null, null);
    }

    public <D> MultiClassProvider register(Class<D> clazz, final ViewTypeCreator<Object> creator, final ViewEventPerformer<Object> performer, final ViewInjector.Any<D> injector) {
        return register(clazz, creator, performer, injector, null);
    }

    public <D> MultiClassProvider register(Class<D> clazz,
                                           final int layout,
                                           final ViewEventPerformer<Object> performer,
                                           final ViewInjector.Any<D> injector,
                                           final ViewMonitor<Object> monitor) {
        // The layout is inflated into the parent afresh for every holder of this class.
        return register(clazz, new ViewTypeCreator<Object>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<Object> adapter, ViewGroup parent) {
                return ViewTypeHolder.inflate(layout, parent);
            }
        }, performer, injector, monitor);
    }

    public <D> MultiClassProvider register(Class<D> clazz,
                                           final ViewTypeCreator<Object> creator,
                                           final ViewEventPerformer<Object> performer,
                                           final ViewInjector.Any<D> injector,
                                           final ViewMonitor<Object> monitor) {
        // The binder is built with a raw type, so the injector's item type is not checked against
        // the class.
        return register(clazz, new ViewTypeBinder(creator, performer, injector, monitor));
    }

    public <D> MultiClassProvider register(Class<D> clazz, AbstractBinder<Object, D> binder) {
        // A repeated class throws IllegalArgumentException and leaves the earlier binding in
        // place.
        if (this.mClassTypes.indexOf(clazz) >= 0) {
            throw new IllegalArgumentException("class for [" + clazz + "] had registered yet");
        }
        // The view type is the list size before adding, so the third class registered gets 2; the
        // load-more binder is not counted because only classes are counted here.
        int viewType = this.mClassTypes.size();
        this.mClassTypes.add(clazz);
        register(viewType, binder);
        return this;
    }

    @Override
    final MultiClassProvider register(int viewType, AbstractBinder<Object, ?> binder) {
        super.register(viewType, binder);
        return this;
    }

    @Override
    public MultiClassProvider enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    @Override
    public MultiClassProvider enableUnknownViewType(AbstractBinder.Target<Object> binder) {
        super.enableUnknownViewType(binder);
        return this;
    }

    @Override
    public MultiClassProvider enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    @Override
    public MultiClassProvider setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    @Override
    public MultiClassProvider setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        return this;
    }

    @Override
    public MultiClassProvider enableLoadMore(LoadMoreBinder<Object> binder) {
        super.enableLoadMore(binder);
        return this;
    }

    @Override
    public AbstractBinder<Object, ?> findViewBinderByClass(Class<?> clazz) {
        // Uses the same exact-then-supertype lookup as item resolution, so results match what the
        // adapter would choose.
        int viewType = this.getItemViewTypeByClass(clazz);
        AbstractBinder<Object, ?> binder = mTypes.get(viewType);
        // Falls back to the fallback binder, which is null unless an unknown view type was
        // enabled.
        return null == binder ? mUnknownBinder : binder;
    }

    /**
     * An exact match always wins; the supertype scan runs only when the class itself is not
     * registered.
     */
    private int getItemViewTypeByClass(Class<?> clazz) {
        int index = this.mClassTypes.indexOf(clazz);
        if (index < 0) {
            if (this.mEnableSearchSuper) {
                // Scans in registration order, so the earliest assignable class wins: with Object
                // registered at 0 and CharSequence at 1, a String resolves to 0; with super search
                // off it resolves to UN_KNOWN_VIEW_TYPE.
                for (int i = 0, size = this.mClassTypes.size(); i < size; i++) {
                    Class<?> current = mClassTypes.get(i);
                    if (current.isAssignableFrom(clazz)) {
                        return i;
                    }
                }
            }
            return UN_KNOWN_VIEW_TYPE;
        } else {
            return index;
        }
    }

    @Override
    public void reset() {
        super.reset();
        this.mClassTypes.clear();
    }
}
