package com.ixvoro.iweather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import me.relex.circleindicator.CircleIndicator3;

/**
 * One dot per page of a ViewPager2, the current one highlighted.
 */
public class CircleIndicator extends CircleIndicator3 {

    public CircleIndicator(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor is the one used when the view is inflated from XML.
     */
    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
