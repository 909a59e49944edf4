/*
 * Maps an adapter position to an integer view type, given the provider and the adapter holding the
 * data.
 */
package androidx.arch.ui.recycler.listener;

import androidx.arch.ui.recycler.adapter.RecyclerAdapter;
import androidx.arch.ui.recycler.types.MultiDeclareProvider;

public interface TypeDeclareHandler<D> {
    int resolveItemViewType(MultiDeclareProvider<D> provider, RecyclerAdapter<D> adapter, int position);
}
