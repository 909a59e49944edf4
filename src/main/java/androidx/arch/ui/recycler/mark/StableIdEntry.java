package androidx.arch.ui.recycler.mark;

/**
 * A marker which is used to indicate the stable ID of each item.
 *
 * When you apply #setHasStableIds(true)
 * you need use this object in your adapter object
 */

public interface StableIdEntry {
    /**
     * returns the stable id which used to use
     * RecyclerView to preserve the open item states
     *
     * @return the stable id of current item
     */
    int getId();
}
