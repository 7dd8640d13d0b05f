/*
 * An immutable record of a template's layout resource and the ids of its views, built with a
 * fluent Builder whose unset ids stay 0. NativeViewHolder later looks these ids up in the inflated
 * layout and treats 0 or -1 as no view. Only errorInfo can change after build.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

/** The layout of an ad template and the ids of the views a renderer fills in it. */
public class NativeViewBinder {
    public final int layoutId;
    public final int parentId;
    public final int titleId;
    public final int summaryId;
    public final int mediaId;
    public final int iconId;
    public final int callToActionId;
    public final int dislikeId;
    public final int adChoicesContainerId;
    public final int yandexAdId;
    public final int extraContainerId;
    public final int dislikeAdContainerId;
    public final int ydAdContainerId;
    /**
     * The Builder does not set this; it starts null and changes only through setErrorInfo.
     */
    private String errorInfo;

    /**
     * Copies every id once, so the public fields keep these values for the binder's whole life.
     */
    private NativeViewBinder(Builder b) {
        layoutId = b.layoutId;
        parentId = b.parentId;
        titleId = b.titleId;
        summaryId = b.summaryId;
        mediaId = b.mediaId;
        iconId = b.iconId;
        callToActionId = b.callToActionId;
        dislikeId = b.dislikeId;
        adChoicesContainerId = b.adChoicesContainerId;
        yandexAdId = b.yandexAdId;
        extraContainerId = b.extraContainerId;
        dislikeAdContainerId = b.dislikeAdContainerId;
        ydAdContainerId = b.ydAdContainerId;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public static class Builder {
        /**
         * The layout is the one id every binder needs, so it is final and the constructor requires
         * it.
         */
        private final int layoutId;
        /**
         * Each optional id stays 0 when its setter is never called, and NativeViewHolder reads 0
         * as "the template has no such view".
         */
        private int parentId;
        private int titleId;
        private int summaryId;
        private int mediaId;
        private int iconId;
        private int callToActionId;
        private int dislikeId;
        private int adChoicesContainerId;
        private int yandexAdId;
        private int extraContainerId;
        private int dislikeAdContainerId;
        private int ydAdContainerId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder parentId(int id) {
            parentId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder summaryId(int id) {
            summaryId = id;
            return this;
        }

        public Builder mediaId(int id) {
            mediaId = id;
            return this;
        }

        public Builder iconId(int id) {
            iconId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder dislikeId(int id) {
            dislikeId = id;
            return this;
        }

        public Builder adChoicesContainerId(int id) {
            adChoicesContainerId = id;
            return this;
        }

        public Builder yandexAdId(int id) {
            yandexAdId = id;
            return this;
        }

        /**
         * Fills extraContainerId, which NativeViewHolder uses for adContainer.
         */
        public Builder extraContainerID(int id) {
            extraContainerId = id;
            return this;
        }

        public Builder dislikeAdContainerId(int id) {
            dislikeAdContainerId = id;
            return this;
        }

        /**
         * Fills ydAdContainerId, which NativeViewHolder uses for ydAdContainer.
         */
        public Builder ydAdContainer(int id) {
            ydAdContainerId = id;
            return this;
        }

        /**
         * Setters can be called in any order and repeated; for each id the last value set is the
         * one built.
         */
        public NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }
}
