package com.dorroto.sdk.amberadsdk.natived.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one native ad view, looked up by the ids of its AmberViewBinder; a view the binder
 * or the layout lacks is null.
 */
public class AmberNativeViewHolder {
    public TextView titleView;
    public TextView textView;
    public TextView callToActionView;
    public ImageView mainImageView;
    public ImageView iconImageView;

    private AmberNativeViewHolder() {
    }

    public static AmberNativeViewHolder fromViewBinder(View view, AmberViewBinder viewBinder) {
        AmberNativeViewHolder holder = new AmberNativeViewHolder();
        holder.titleView = find(view, viewBinder.titleId);
        holder.textView = find(view, viewBinder.textId);
        holder.callToActionView = find(view, viewBinder.callToActionId);
        holder.mainImageView = find(view, viewBinder.mainImageId);
        holder.iconImageView = find(view, viewBinder.iconImageId);
        return holder;
    }

    private static <T extends View> T find(View view, int id) {
        // An id of 0 means the binder left the part out, so no lookup is done. A non-zero id that
        // is missing from the layout gives null, and a view of the wrong type throws
        // ClassCastException at the assignment.
        return id == 0 ? null : view.<T>findViewById(id);
    }
}
