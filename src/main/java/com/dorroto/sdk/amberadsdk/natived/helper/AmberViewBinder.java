/*
 * Describes a native ad layout. A Builder sets the layout id and the ids of the views that receive
 * each part, and build copies them into final fields. After building, only the interaction id list
 * can change, through registerViewForInteraction. AmberNativeAdImpl reads that list each time it
 * prepares a view.
 */
package com.dorroto.sdk.amberadsdk.natived.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout of a native ad and the ids of the views its parts go into; ids left out are 0.
 */
public class AmberViewBinder {
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    public final int privacyInformationIconImageId;
    /**
     * Not set by the Builder; it stays empty until registerViewForInteraction is called, and while
     * it is empty the whole ad view is clickable.
     */
    private final List<Integer> interactionViewIds = new ArrayList<>();

    private AmberViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.callToActionId = builder.callToActionId;
        this.mainImageId = builder.mainImageId;
        this.iconImageId = builder.iconImageId;
        this.privacyInformationIconImageId = builder.privacyInformationIconImageId;
    }

    /**
     * The views with these ids open the ad when clicked; with none registered the whole ad does.
     */
    public void registerViewForInteraction(List<Integer> viewIds) {
        // Replaces the previous list; null just clears it, so all earlier ids are dropped.
        interactionViewIds.clear();
        if (viewIds != null) {
            interactionViewIds.addAll(viewIds);
        }
    }

    public List<Integer> getInteractionViewIds() {
        // Returns the live list, not a copy, so changes made through it reach every ad that uses
        // this binder.
        return interactionViewIds;
    }

    public static class Builder {
        /**
         * Required; the other ids default to 0, which AmberNativeViewHolder treats as no view.
         */
        private final int layoutId;
        private int titleId;
        private int textId;
        private int callToActionId;
        private int mainImageId;
        private int iconImageId;
        private int privacyInformationIconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        public Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder mainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        public Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        public Builder privacyInformationIconImageId(int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        public AmberViewBinder build() {
            return new AmberViewBinder(this);
        }
    }
}
