package androidx.arch.ui.recycler.mark;

/**
 * A marker which is used to indicate which viewType is determined by the object
 */
public interface MultiViewTypeEntry {
    /**
     * returns the viewType you wanna to show as the view
     *
     * @return the viewType of the view type
     */
    int getItemViewType();
}
