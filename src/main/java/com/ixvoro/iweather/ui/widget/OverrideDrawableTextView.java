/*
 * Resizes a text view's compound drawables to a fixed width and height taken from XML attributes,
 * unless the drawable's side is set in an exclusion bit mask. The constructor reads the size and
 * the mask, then re-applies any drawables already present so they pass through the overridden
 * setter. Each call to setCompoundDrawablesWithIntrinsicBounds asks getSize for the width and
 * height of each non-null drawable, which returns either the override size or the intrinsic size,
 * and then hands the bounded drawables to setCompoundDrawables.
 */
package com.ixvoro.iweather.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ixvoro.iweather.R;

public class OverrideDrawableTextView extends AppCompatTextView {

    /**
     * Selectors that tell getSize which dimension to return; they are separate from the direction
     * bit values below.
     */
    private static final int DIRECTION_WIDTH = 0;
    private static final int DIRECTION_HEIGHT = 1;

    /**
     * Single-bit values so they can be OR-ed into exceptFlags, e.g. START|END = 5 exempts both
     * side drawables.
     */
    public static final int DIRECTION_START = 1;
    public static final int DIRECTION_TOP = 2;
    public static final int DIRECTION_END = 4;
    public static final int DIRECTION_BOTTOM = 8;

    /**
     * Pixel sizes from getDimension; a missing attribute gives 0, which turns overriding off.
     */
    private final float drawableWidth;
    private final float drawableHeight;

    // Bit mask of directions whose drawables keep their intrinsic size
    private final int exceptFlags;

    public OverrideDrawableTextView(Context context) {
        this(context, null);
    }

    public OverrideDrawableTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverrideDrawableTextView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OverrideDrawableTextView);
        drawableWidth = array.getDimension(R.styleable.OverrideDrawableTextView_overrideDrawableWidth, 0);
        drawableHeight = array.getDimension(R.styleable.OverrideDrawableTextView_overrideDrawableHeight, 0);
        exceptFlags = array.getInt(R.styleable.OverrideDrawableTextView_overrideExceptFlags, 0);
        array.recycle();

        // getSize reads these fields only after the superclass constructor has returned, so
        // drawables already present are re-applied here to pick up the override size.
        if (drawableWidth > 0 && drawableHeight > 0) {
            Drawable[] drawables = getCompoundDrawables();
            // getCompoundDrawables returns left, top, right, bottom, the same order as the
            // setter's parameters.
            setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(@Nullable Drawable left, @Nullable Drawable top, @Nullable Drawable right, @Nullable Drawable bottom) {
        // Left is always checked against DIRECTION_START and right against DIRECTION_END, whatever
        // the layout direction.
        if (left != null) {
            left.setBounds(0, 0, getSize(left, DIRECTION_WIDTH, DIRECTION_START), getSize(left, DIRECTION_HEIGHT, DIRECTION_START));
        }
        if (right != null) {
            right.setBounds(0, 0, getSize(right, DIRECTION_WIDTH, DIRECTION_END), getSize(right, DIRECTION_HEIGHT, DIRECTION_END));
        }
        if (top != null) {
            top.setBounds(0, 0, getSize(top, DIRECTION_WIDTH, DIRECTION_TOP), getSize(top, DIRECTION_HEIGHT, DIRECTION_TOP));
        }
        if (bottom != null) {
            bottom.setBounds(0, 0, getSize(bottom, DIRECTION_WIDTH, DIRECTION_BOTTOM), getSize(bottom, DIRECTION_HEIGHT, DIRECTION_BOTTOM));
        }
        // setCompoundDrawables keeps the bounds set above, so the chosen sizes take effect.
        setCompoundDrawables(left, top, right, bottom);
    }

    private boolean isResizeDirection(int direction) {
        // With exceptFlags = 6 (TOP|END), START gives 1&6 = 0 and is resized, while TOP gives 2&6
        // = 2 and keeps its intrinsic size.
        return (direction & exceptFlags) == 0;
    }

    private int getSize(Drawable drawable, int widthOrHeight, int direction) {
        // Both sizes must be positive; a width of 24 with a height of 0 makes every drawable fall
        // back to its intrinsic size.
        if (drawableWidth > 0 && drawableHeight > 0 && isResizeDirection(direction)) {
            // The cast truncates, so 23.6 px becomes 23.
            return (int) (widthOrHeight == DIRECTION_WIDTH ? drawableWidth : drawableHeight);
        }

        return widthOrHeight == DIRECTION_WIDTH ? drawable.getIntrinsicWidth() :
                drawable.getIntrinsicHeight();
    }
}
