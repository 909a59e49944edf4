/*
 * Puts a chainable helper over one item view. Each id-based setter looks up a child by id, casts
 * it to the widget type the call needs, applies one Android setter and returns this so calls can
 * be chained. Lookups go through findViewById, which checks a per-instance SparseArray first and
 * falls back to searching the item view, keeping each hit so later binds of the same holder skip
 * the tree walk. Most setters pass the lookup through requireNonNull, so a missing id fails at
 * once with a NullPointerException. A child of the wrong widget type fails with a
 * ClassCastException where the result is assigned.
 */
package androidx.arch.ui.recycler.holder;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

/**
 * 查找器实现类
 */
/* package */ class ViewFinderImpl implements ViewFinder {

    /**
     * Id-to-view cache filled by findViewById; entries are only added, never removed or replaced,
     * so each id keeps resolving to the first view found for it for the life of this finder.
     */
    private final SparseArray<View> mCachedViews = new SparseArray<>();
    /**
     * Root that every lookup searches under and that getRoot returns; fixed at construction.
     */
    private final View mItemView;

    /* package */ ViewFinderImpl(View itemView) {
        mItemView = itemView;
    }

    @Override
    public <V extends View> V find(int viewId) {
        // noinspection unchecked
        View view = findViewById(viewId);
        // A failed lookup is passed back as null; callers that need a view wrap the result in
        // requireNonNull.
        if (view == null) return null;
        // Erasure makes this cast unchecked, so the real type check runs where the caller assigns
        // the result; for example, assigning a TextView id's result to an ImageView throws
        // ClassCastException there.
        return (V) view;
    }

    @Override
    public ImageView picture(int viewId) {
        // V is inferred as ImageView from the return type, so a child of another type throws
        // ClassCastException here, while a missing id simply returns null.
        return find(viewId);
    }

    @Override
    public <V extends View> V getRoot() {
        // noinspection unchecked
        return (V) mItemView;
    }

    @Override
    public ViewFinder click(int viewId, View.OnClickListener listener) {
        // requireNonNull turns a missing id into an immediate NullPointerException instead of
        // silently skipping the listener; the other id-based setters use the same pattern.
        requireNonNull(find(viewId)).setOnClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder touch(int viewId, View.OnTouchListener listener) {
        requireNonNull(find(viewId)).setOnTouchListener(listener);
        return this;
    }

    @Override
    public ViewFinder longClick(int viewId, View.OnLongClickListener listener) {
        requireNonNull(find(viewId)).setOnLongClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder click(View.OnClickListener listener) {
        // Attaches to the item view itself, so no lookup or null check is involved.
        getRoot().setOnClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder checkChange(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        // Works only on CompoundButton subclasses such as CheckBox or Switch; any other view type
        // fails with ClassCastException on this assignment.
        CompoundButton view = requireNonNull(find(viewId));
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    @Override
    public ViewFinder clickable(int viewId, boolean clickable) {
        requireNonNull(find(viewId)).setClickable(clickable);
        return this;
    }

    @Override
    public ViewFinder longClickable(int viewId, boolean longClickable) {
        requireNonNull(find(viewId)).setLongClickable(longClickable);
        return this;
    }

    @Override
    public ViewFinder label(int viewId, CharSequence text) {
        TextView targetView = requireNonNull(find(viewId));
        targetView.setText(text);
        return this;
    }

    @Override
    public ViewFinder label(int viewId, int resId) {
        TextView targetView = requireNonNull(find(viewId));
        // resId must name a string resource, which the TextView resolves; an int that is not a
        // string resource id fails when it is looked up.
        targetView.setText(resId);
        return this;
    }

    @Override
    public ViewFinder label(int viewId, CharSequence text, TextView.BufferType type) {
        TextView targetView = requireNonNull(find(viewId));
        targetView.setText(text, type);
        return this;
    }

    @Override
    public ViewFinder labelSize(int viewId, float size) {
        TextView targetView = requireNonNull(find(viewId));
        // The single-argument setTextSize reads size as scaled pixels, so 14f becomes 14sp.
        targetView.setTextSize(size);
        return this;
    }

    @Override
    public ViewFinder typeface(int viewId, Typeface typeface, int style) {
        TextView targetView = requireNonNull(find(viewId));
        targetView.setTypeface(typeface, style);
        return this;
    }

    @Override
    public ViewFinder typeface(int viewId, Typeface typeface) {
        TextView targetView = requireNonNull(find(viewId));
        targetView.setTypeface(typeface);
        return this;
    }

    @Override
    public ViewFinder error(int viewId, CharSequence error) {
        TextView targetView = requireNonNull(find(viewId));
        // Passing null clears any error shown on the view.
        targetView.setError(error);
        return this;
    }

    @Override
    public ViewFinder error(int viewId, CharSequence error, Drawable icon) {
        TextView targetView = requireNonNull(find(viewId));
        targetView.setError(error, icon);
        return this;
    }

    @Override
    public ViewFinder textColor(int viewId, int color) {
        TextView targetView = requireNonNull(find(viewId));
        targetView.setTextColor(color);
        return this;
    }

    @Override
    public ViewFinder textColor(int viewId, ColorStateList colors) {
        TextView targetView = requireNonNull(find(viewId));
        targetView.setTextColor(colors);
        return this;
    }

    @Override
    public ViewFinder background(int viewId, int color) {
        // setBackgroundColor takes a packed ARGB int, so a color resource id passed here is drawn
        // as that raw number rather than the resource's color.
        requireNonNull(find(viewId)).setBackgroundColor(color);
        return this;
    }

    @Override
    public ViewFinder foreground(int viewId, Drawable drawable) {
        requireNonNull(find(viewId)).setForeground(drawable);
        return this;
    }

    @Override
    public ViewFinder background(int viewId, Drawable drawable) {
        requireNonNull(find(viewId)).setBackgroundDrawable(drawable);
        return this;
    }

    @Override
    public ViewFinder backgroundRes(int viewId, int resId) {
        requireNonNull(find(viewId)).setBackgroundResource(resId);
        // Unlike background(int, int), this takes a drawable or color resource id and resolves it
        // through the view's resources.
        return this;
    }

    @Override
    public ViewFinder image(int viewId, Drawable drawable) {
        ImageView imageView = requireNonNull(find(viewId));
        imageView.setImageDrawable(drawable);
        return this;
    }

    @Override
    public ViewFinder image(int viewId, int resId) {
        ImageView imageView = requireNonNull(find(viewId));
        imageView.setImageResource(resId);
        return this;
    }

    @Override
    public ViewFinder image(int viewId, Uri uri) {
        ImageView imageView = requireNonNull(find(viewId));
        imageView.setImageURI(uri);
        return this;
    }

    @Override
    public ViewFinder image(int viewId, Bitmap bitmap) {
        ImageView imageView = requireNonNull(find(viewId));
        imageView.setImageBitmap(bitmap);
        return this;
    }

    @Override
    public ViewFinder colorFilter(int viewId, ColorFilter filter) {
        ImageView imageView = requireNonNull(find(viewId));
        imageView.setColorFilter(filter);
        return this;
    }

    @Override
    public ViewFinder colorFilter(int viewId, int color, PorterDuff.Mode mode) {
        ImageView imageView = requireNonNull(find(viewId));
        // The color and mode are combined into a PorterDuff color filter applied to the image.
        imageView.setColorFilter(color, mode);
        return this;
    }

    @Override
    public ViewFinder clearColorFilter(int viewId) {
        ImageView imageView = requireNonNull(find(viewId));
        imageView.clearColorFilter();
        return this;
    }

    @Override
    public ViewFinder invisible(int viewId) {
        // INVISIBLE hides the view but keeps its layout space; gone() below also gives the space
        // up.
        requireNonNull(find(viewId)).setVisibility(View.INVISIBLE);
        return this;
    }

    @Override
    public ViewFinder visible(int viewId) {
        requireNonNull(find(viewId)).setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public ViewFinder gone(int viewId) {
        requireNonNull(find(viewId)).setVisibility(View.GONE);
        return this;
    }

    @Override
    public ViewFinder visibility(int viewId, int visibility) {
        // Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
        requireNonNull(find(viewId)).setVisibility(visibility);
        return this;
    }

    @Override
    public ViewFinder alpha(int viewId, float alpha) {
        requireNonNull(find(viewId)).setAlpha(alpha);
        return this;
    }

    @Override
    public ViewFinder add(int viewId, View child) {
        ViewGroup group = requireNonNull(find(viewId));
        // Appends the child at the end; a child that already has a parent makes addView throw
        // IllegalStateException.
        group.addView(child);
        return this;
    }

    @Override
    public ViewFinder add(int viewId, View child, int index) {
        ViewGroup group = requireNonNull(find(viewId));
        // index is the child position within the group; -1 appends, like the single-argument
        // overload.
        group.addView(child, index);
        return this;
    }

    @Override
    public ViewFinder remove(int viewId, View child) {
        ViewGroup group = requireNonNull(find(viewId));
        group.removeView(child);
        return this;
    }

    @Override
    public ViewFinder removeAt(int viewId, int index) {
        ViewGroup group = requireNonNull(find(viewId));
        group.removeViewAt(index);
        return this;
    }

    @Override
    public ViewFinder removeAll(int viewId) {
        ViewGroup group = requireNonNull(find(viewId));
        group.removeAllViews();
        return this;
    }

    @Override
    public ViewFinder enabled(int viewId) {
        requireNonNull(find(viewId)).setEnabled(true);
        return this;
    }

    @Override
    public ViewFinder disabled(int viewId) {
        requireNonNull(find(viewId)).setEnabled(false);
        return this;
    }

    @Override
    public ViewFinder setTag(int viewId, Object tag) {
        requireNonNull(find(viewId)).setTag(tag);
        return this;
    }

    @Override
    public ViewFinder setTag(int viewId, int key, Object tag) {
        // key must be an id resource; the two-argument View.setTag rejects other keys with
        // IllegalArgumentException.
        requireNonNull(find(viewId)).setTag(key, tag);
        return this;
    }

    @Override
    public ViewFinder checked(int viewId, boolean checked) {
        // Checkable is an interface, so any view implementing it, such as CheckBox,
        // CheckedTextView or Switch, is accepted; other views throw ClassCastException here.
        Checkable checkable = requireNonNull(find(viewId));
        checkable.setChecked(checked);
        return this;
    }

    @Override
    public ViewFinder selected(int viewId, boolean selected) {
        requireNonNull(find(viewId)).setSelected(selected);
        return this;
    }

    @Override
    public ViewFinder pressed(int viewId, boolean isPressed) {
        requireNonNull(find(viewId)).setPressed(isPressed);
        return this;
    }


    @Override
    public ViewFinder progress(int viewId, int progress) {
        ProgressBar progressView = requireNonNull(find(viewId));
        // setProgress clamps the value into the bar's current min to max range.
        progressView.setProgress(progress);
        return this;
    }

    @Override
    public ViewFinder progress(int viewId, int progress, boolean animate) {
        ProgressBar progressView = requireNonNull(find(viewId));
        progressView.setProgress(progress, animate);
        return this;
    }

    @Override
    public ViewFinder maxProgress(int viewId, int max) {
        ProgressBar progressView = requireNonNull(find(viewId));
        progressView.setMax(max);
        return this;
    }

    @Override
    public ViewFinder minProgress(int viewId, int min) {
        ProgressBar progressView = requireNonNull(find(viewId));
        progressView.setMin(min);
        return this;
    }

    @Override
    public ViewFinder progress(int viewId, int progress, int max) {
        ProgressBar progressView = find(viewId);
        // Max is set before progress because setProgress clamps to the current max. With max 100,
        // setting progress 150 and then max 200 would leave progress at 100, while this order
        // keeps 150.
        progressView.setMax(max);
        progressView.setProgress(progress);
        return this;
    }

    @Override
    public ViewFinder progress(int viewId, int progress, int min, int max) {
        ProgressBar progressView = find(viewId);
        // The range is set first and progress last, so progress is clamped against the new min and
        // max rather than the old ones.
        requireNonNull(progressView).setMin(min);
        progressView.setMax(max);
        progressView.setProgress(progress);
        return this;
    }

    @Override
    public ViewFinder rating(int viewId, float rating) {
        RatingBar ratingBar = requireNonNull(find(viewId));
        ratingBar.setRating(rating);
        return this;
    }

    @Override
    public ViewFinder maxRating(int viewId, int max) {
        RatingBar ratingBar = requireNonNull(find(viewId));
        ratingBar.setMax(max);
        return this;
    }

    @Override
    public ViewFinder minRating(int viewId, int min) {
        RatingBar ratingBar = requireNonNull(find(viewId));
        ratingBar.setMin(min);
        return this;
    }

    /**
     * There is no null check.
     */
    @Override
    public ViewFinder rating(int viewId, float rating, int max) {
        RatingBar ratingBar = find(viewId);
        // The max is applied before the rating, so the rating is converted to progress against the
        // new maximum rather than the previous one.
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        return this;
    }

    /**
     * There is no null check.
     */
    @Override
    public ViewFinder rating(int viewId, float rating, int min, int max) {
        RatingBar ratingBar = find(viewId);
        // Same ordering as the progress overload: min and max first, then the rating, which is
        // placed within that range.
        ratingBar.setMin(min);
        ratingBar.setMax(max);
        ratingBar.setRating(rating);
        return this;
    }

    @Override
    public ViewFinder adapt(int viewId, Adapter adapter) {
        // A raw AdapterView is used so any Adapter subtype can be passed without matching the
        // view's generic parameter.
        AdapterView adapterView = requireNonNull(find(viewId));
        adapterView.setAdapter(adapter);
        return this;
    }

    @Override
    public ViewFinder itemClick(int viewId, AdapterView.OnItemClickListener listener) {
        AdapterView<?> adapterView = requireNonNull(find(viewId));
        adapterView.setOnItemClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder itemLongClick(int viewId, AdapterView.OnItemLongClickListener listener) {
        AdapterView<?> adapterView = requireNonNull(find(viewId));
        adapterView.setOnItemLongClickListener(listener);
        return this;
    }

    @Override
    public ViewFinder itemSelect(int viewId, AdapterView.OnItemSelectedListener listener) {
        AdapterView<?> adapterView = requireNonNull(find(viewId));
        adapterView.setOnItemSelectedListener(listener);
        return this;
    }

    private View findViewById(int viewId) {
        // 尝试从缓存中查找
        View targetView = mCachedViews.get(viewId);
        // On a cache hit the stored view is returned without searching the hierarchy again.
        if (targetView != null) return targetView;
        // 尝试从mItemView查找
        targetView = mItemView.findViewById(viewId);
        // Misses are not cached, so an absent id is searched for again on every call, and a view
        // added later under that id can still be found and then cached.
        if (targetView == null) return null;
        // 缓存起来
        mCachedViews.put(viewId, targetView);
        return targetView;
    }

    private static <T extends View> T requireNonNull(T view) {
        // Throws a NullPointerException with no message, so the stack trace, not the text, shows
        // which setter hit the missing id.
        if (view == null) throw new NullPointerException();
        return view;
    }


}
