/*
 * Static entry points that return either a single-type builder or one of the multi-type providers.
 * SingleTypeBuilder only stores its options: performer, injector, monitor, load-more binder,
 * load-more listener and stable-id flag. adapt() then builds a SingleViewTypeProvider from them
 * and wraps it in a RecyclerAdapter, so nothing set on the builder takes effect until adapt is
 * called.
 */
package androidx.arch.ui.recycler.adapter;

import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.arch.ui.recycler.binder.DefaultLoadMoreBinder;
import androidx.arch.ui.recycler.binder.LoadMoreBinder;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.binder.ViewMonitor;
import androidx.arch.ui.recycler.binder.ViewTypeCreator;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;
import androidx.arch.ui.recycler.listener.TypeDeclareHandler;
import androidx.arch.ui.recycler.listener.ViewEventPerformer;
import androidx.arch.ui.recycler.types.MultiAutoDeclareProvider;
import androidx.arch.ui.recycler.types.MultiClassProvider;
import androidx.arch.ui.recycler.types.MultiDeclareProvider;
import androidx.arch.ui.recycler.types.MultiEntryProvider;
import androidx.arch.ui.recycler.types.SingleViewTypeProvider;

/**
 * Adapter Factory
 */
public class RecyclerAdapterFactory {

    /**
     * 按照单类型的构建方式
     * <p>
     * 1. A single type item
     * 2. integrated with {@link DefaultLoadMoreBinder}
     * </p>
     *
     * @param creator binder
     * @param <D>     data
     * @return builder
     */
    public static <D> SingleTypeBuilder<D> asSingle(ViewTypeCreator creator) {
        // A null creator makes the builder constructor throw IllegalArgumentException.
        return new SingleTypeBuilder<>(creator);
    }

    public static <D> SingleTypeBuilder<D> asSingle(@LayoutRes int layout) {
        // The layout id is captured, and every holder for this single type is made by
        // ViewTypeHolder.inflate with that layout and the parent.
        return new SingleTypeBuilder<D>(new ViewTypeCreator<D>() {
            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public ViewTypeHolder onCreateViewHolder(@NonNull RecyclerAdapter<D> adapter, @NonNull ViewGroup parent) {
                return ViewTypeHolder.inflate(layout, parent);
            }
        });
    }

    /**
     * 按照多类型的构建方式(class)
     *
     * @return builder
     */
    public static MultiClassProvider asMultiClass() {
        return new MultiClassProvider();
    }

    /**
     * 按照多类型的构建方式(entry)
     *
     * @return builder
     */
    public static MultiEntryProvider asMultiEntry() {
        return new MultiEntryProvider();
    }

    /**
     * 按照多类型来封装, 自定义类型
     *
     * @return provider
     */
    public static <D> MultiAutoDeclareProvider<D> asMultiCustom() {
        return new MultiAutoDeclareProvider<>();
    }

    /**
     * 按照多类型来封装, 自定义类型
     * <p>
     * 1. {@link TypeDeclareHandler} 形式给出
     * </p>
     *
     * @param declareHandler custom mapper
     * @return provider
     */
    public static <D> MultiDeclareProvider<D> asMultiCustom(TypeDeclareHandler<D> declareHandler) {
        // The handler is passed to the provider unchanged.
        return new MultiDeclareProvider<>(declareHandler);
    }

    /**
     * 单类型构建器
     * <p>
     * 1. {@link #performer(ViewEventPerformer)} 是否开启事件Performer
     * 2. {@link #injector(ViewInjector.Target)} 是否开启自动注入
     * 3. {@link #monitor(ViewMonitor)} 是否开启自定义监控
     * 4. {@link #enableLoadMore()} 是否开启加载更多(懒人模式)
     * 5. {@link #enableLoadMore(LoadMoreBinder)}
     * 是否开启加载更多(更细粒度的控制[修改ui等])
     * 6. {@link #loadMoreListener(LoadMoreBinder.LoadMoreListener)} 是否兼听加载更多事件
     * 7. {@link #adapt()} 构造适配器
     * </p>
     */
    public static class SingleTypeBuilder<D> {
        private ViewEventPerformer<D> mPerformer;
        private ViewInjector.Target<D> mInjector;
        private ViewMonitor<D> mMonitor;
        /**
         * Stays null unless an enableLoadMore method is called, which keeps load more off.
         */
        private LoadMoreBinder<D> mLoadMoreBinder;
        private LoadMoreBinder.LoadMoreListener mLoadMoreListener;
        private boolean hasStableId;
        private final ViewTypeCreator mCreator;

        public SingleTypeBuilder(ViewTypeCreator creator) {
            // Fails at construction rather than later, when adapt() builds the provider.
            if (creator == null) {
                throw new IllegalArgumentException();
            }
            mCreator = creator;
        }

        public SingleTypeBuilder<D> performer(ViewEventPerformer<D> performer) {
            mPerformer = performer;
            return this;
        }

        public SingleTypeBuilder<D> injector(ViewInjector.Target<D> injector) {
            mInjector = injector;
            return this;
        }

        public SingleTypeBuilder<D> monitor(ViewMonitor<D> monitor) {
            mMonitor = monitor;
            return this;
        }

        public SingleTypeBuilder<D> enableLoadMore() {
            // Replaces any binder set earlier; the last enableLoadMore call wins.
            mLoadMoreBinder = new DefaultLoadMoreBinder<>();
            return this;
        }

        public SingleTypeBuilder<D> enableLoadMore(LoadMoreBinder<D> loadMoreBinder) {
            mLoadMoreBinder = loadMoreBinder;
            return this;
        }

        public SingleTypeBuilder<D> loadMoreListener(LoadMoreBinder.LoadMoreListener loadMoreListener) {
            mLoadMoreListener = loadMoreListener;
            return this;
        }

        public SingleTypeBuilder<D> hasStableId(boolean stableId) {
            hasStableId = stableId;
            return this;
        }

        public RecyclerAdapter<D> adapt() {
            // The injector and monitor are passed as they are, including null when never set.
            final SingleViewTypeProvider<D> provider = new SingleViewTypeProvider<>(mCreator, mInjector, mMonitor);
            if (mPerformer != null) {
                provider.setViewEventPerformer(mPerformer);
            }
            if (mLoadMoreBinder != null) {
                // The listener is applied only when a binder exists; a listener set without
                // enableLoadMore is dropped.
                if (mLoadMoreListener != null) {
                    mLoadMoreBinder.setLoadMoreListener(mLoadMoreListener);
                }
                provider.enableLoadMore(mLoadMoreBinder);
            }
            // Set before the adapter is created, because RecyclerAdapter reads the provider's
            // hasStableId() only in its constructor.
            provider.setStableEntry(hasStableId);
            // Each adapt() call builds a new provider and adapter, but a binder stored in the
            // builder is shared by all of them.
            return new RecyclerAdapter<>(provider);
        }
    }
}
