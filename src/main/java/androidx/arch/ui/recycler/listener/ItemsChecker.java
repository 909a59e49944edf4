package androidx.arch.ui.recycler.listener;

import androidx.annotation.Nullable;

/**
 * Decides whether two items of the collection are the same item
 * and whether their contents are the same.
 *
 * @param <T> the item of the collection
 * @see SimpleItemsChecker
 */
public abstract class ItemsChecker<T> {

    /* same items, but the content may changed */
    public abstract boolean areItemsTheSame(@Nullable T oldItem, @Nullable T newItem);

    /* compare the two items whether changed */
    public abstract boolean areContentsTheSame(@Nullable T oldItem, @Nullable T newItem);

    /* 指示变化的具体载荷*/
    public Object getChangePayload(@Nullable T oldItem, @Nullable T newItem) {
        // Returning null means no payload, so the change is treated as a full rebind.
        return null;
    }

    /**
     * simple implementation of ItemsChecker
     * the two items are simple types like string
     */
    public static class SimpleItemsChecker<T> extends ItemsChecker<T> {

        @Override
        public boolean areItemsTheSame(@Nullable T oldItem, @Nullable T newItem) {
            // Identity, not equals: two equal but distinct instances count as different items.
            return oldItem == newItem;
        }

        @Override
        public boolean areContentsTheSame(@Nullable T oldItem, @Nullable T newItem) {
            // Two nulls are equal; a null against a non-null is never equal, so equals is only
            // called on a non-null old item.
            return (oldItem == null && newItem == null)
                    || ((oldItem != null && newItem != null) && oldItem.equals(newItem));
        }
    }
}
