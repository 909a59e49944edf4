/*
 * Gives each registered binder the next integer view type in registration order and picks the view
 * type for a position by asking the binders' typeOf checks, newest key first. The many register
 * overloads build a ViewTypeBinder from a layout or creator plus optional event performer,
 * injector and monitor, then store it through the same counting path. The fluent setters are
 * overridden only to return this subclass so chained calls keep access to its register methods.
 */
package androidx.arch.ui.recycler.types;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.AbstractBinder;
import androidx.arch.ui.recycler.binder.LoadMoreBinder;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.binder.ViewMonitor;
import androidx.arch.ui.recycler.binder.ViewTypeBinder;
import androidx.arch.ui.recycler.binder.ViewTypeCreator;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.listener.ViewEventPerformer;

public class MultiAutoDeclareProvider<D> extends BaseMultiViewTypeProvider<D> {

    /**
     * Final and package-private, so keys are only assigned through the counting register below or
     * the base class's load-more path.
     */
    @Override
    final MultiAutoDeclareProvider<D> register(int viewType, AbstractBinder<D, ?> binder) {
        super.register(viewType, binder);
        return this;
    }

    @SuppressWarnings("unchecked")
    public MultiAutoDeclareProvider<D> register(AbstractBinder<D, ?> binder) {
        // The key is the current entry count; after enableLoadMore the table already holds one
        // entry, so the next binder gets key 1, not 0.
        super.register(this.mTypes.size(), binder);
        return this;
    }

    @Override
    protected int resolveItemViewType(RecyclerAdapter<D> adapter, int position) {
        // SparseArray keeps keys ascending, so scanning from the end asks later-registered binders
        // first; if binders at keys 0 and 1 both accept a position, key 1 wins.
        for (int i = this.mTypes.size() - 1; i >= 0; i--) {
            AbstractBinder<D, ?> binder = this.mTypes.valueAt(i);
            // The load-more binder is also in the table and is asked typeOf like any other binder.
            if (binder.typeOf(adapter, position)) {
                return this.mTypes.keyAt(i);
            }
        }
        // No binder claimed the position, so dispatch falls to the fallback binder or throws.
        return UN_KNOWN_VIEW_TYPE;
    }

    @Override
    public MultiAutoDeclareProvider<D> enableLoadMore() {
        super.enableLoadMore();
        return this;
    }

    @Override
    public MultiAutoDeclareProvider<D> enableLoadMore(LoadMoreBinder<D> binder) {
        super.enableLoadMore(binder);
        return this;
    }

    @Override
    public MultiAutoDeclareProvider<D> enableUnknownViewType(AbstractBinder.Target<D> binder) {
        super.enableUnknownViewType(binder);
        return this;
    }

    @Override
    public MultiAutoDeclareProvider<D> enableUnknownViewType() {
        super.enableUnknownViewType();
        return this;
    }

    @Override
    public MultiAutoDeclareProvider<D> setLoadMoreListener(LoadMoreBinder.LoadMoreListener listener) {
        super.setLoadMoreListener(listener);
        return this;
    }

    @Override
    public MultiAutoDeclareProvider<D> setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        return this;
    }

    public MultiAutoDeclareProvider<D> register(int layout) {
        return register(layout, null, null, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(int layout, ViewInjector<D, F> injector) {
        return register(layout, null, injector, null);
    }

    public MultiAutoDeclareProvider<D> register(int layout, ViewEventPerformer<D> performer) {
        return register(layout, performer, null, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(int layout, ViewEventPerformer<D> performer, ViewInjector<D, F> injector) {
        return register(layout, performer, injector, null);
    }

    public MultiAutoDeclareProvider<D> register(final ViewTypeCreator<D> creator) {
        return register(creator, null, null, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(final ViewTypeCreator<D> creator, ViewInjector<D, F> injector) {
        return register(creator, null, injector, null);
    }

    public MultiAutoDeclareProvider<D> register(final ViewTypeCreator<D> creator, final ViewEventPerformer<D> performer) {
        return register(creator, performer, null, null);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(final ViewTypeCreator<D> creator, final ViewEventPerformer<D> performer, final ViewInjector<D, F> injector) {
        return register(creator, performer, injector, null);
    }

    /**
     * The layout is inflated into the parent afresh for every holder this view type creates.
     */
    public <F extends D> MultiAutoDeclareProvider<D> register(final int layout,
                                                              final ViewEventPerformer<D> performer,
                                                              final ViewInjector<D, F> injector,
                                                              final ViewMonitor<D> monitor) {
        return register(new ViewTypeCreator<D>() {
            @Override
            public ViewTypeHolder onCreateViewHolder(RecyclerAdapter<D> adapter, @NonNull ViewGroup parent) {
                return ViewTypeHolder.inflate(layout, parent);
            }
        }, performer, injector, monitor);
    }

    public <F extends D> MultiAutoDeclareProvider<D> register(
            final ViewTypeCreator<D> creator,
            final ViewEventPerformer<D> performer,
            final ViewInjector<D, F> injector,
            final ViewMonitor<D> monitor) {
        // The binder is built with a raw type, so the injector's item type F is not checked
        // against the binder's type.
        register(new ViewTypeBinder(creator, performer, injector, monitor));
        return this;
    }

    @Override
    public AbstractBinder<D, ?> findViewBinderByClass(Class<?> clazz) {
        // Any LoadMoreBinder subclass resolves to whatever binder is stored under the load-more
        // key.
        if (LoadMoreBinder.class.isAssignableFrom(clazz)) {
            return this.mTypes.get(LoadMoreBinder.VIEW_TYPE_LOAD_MORE);
        }
        // Other classes need an exact class match, so a subclass of a registered binder's class is
        // not found; the first match in key order is returned.
        for (int i = 0; i < this.mTypes.size(); i++) {
            AbstractBinder<D, ?> binder = this.mTypes.valueAt(i);
            if (binder.getClass().equals(clazz)) {
                return binder;
            }
        }
        return null;
    }

}
