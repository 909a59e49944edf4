/*
 * Holds a fixed view type for a header entry; the no-argument constructor sets it to 0.
 */
package androidx.arch.ui.recycler.entries;

/**
 * 头部holder
 */
public class HeaderEntryHolder {
    public final int mViewType;

    //构造一个布局
    public HeaderEntryHolder() {
        this.mViewType = 0;
    }

    //构造多个布局，这个类型用于返回类型
    public HeaderEntryHolder(int viewType) {
        this.mViewType = viewType;
    }
}
