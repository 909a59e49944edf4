/*
 * Base class for ViewInjector targets that need no unbind work: onUnbindViewHolder is empty, so
 * subclasses only implement binding.
 */
package com.ixvoro.iweather.util;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.binder.ViewInjector;
import androidx.arch.ui.recycler.holder.ViewTypeHolder;

public abstract class Injector<D> implements ViewInjector.Target<D> {
    @Override
    public void onUnbindViewHolder(RecyclerAdapter<D> adapter, ViewTypeHolder holder) {

    }
}
