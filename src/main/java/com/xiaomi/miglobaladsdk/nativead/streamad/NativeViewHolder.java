/*
 * Collects an inflated template's views by the ids in a NativeViewBinder, so renderers can fill
 * them without repeated lookups. Any view the binder leaves out, or that the tree lacks, is null,
 * except mainView.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The views of one inflated ad template, looked up by the binder's ids. */
public class NativeViewHolder {
    public View mainView;
    public TextView titleView;
    public TextView summaryView;
    public ViewGroup mediaView;
    public ViewGroup iconView;
    public TextView callToActionView;
    public TextView adx;
    public TextView ady;
    public ViewGroup adChoicesContainerView;
    public ViewGroup adContainer;
    public ViewGroup dislikeAdContainer;
    public ViewGroup ydAdContainer;

    public static NativeViewHolder fromAdViewBinder(View view, NativeViewBinder binder) {
        NativeViewHolder holder = new NativeViewHolder();
        holder.mainView = find(view, binder.parentId);
        // A binder without a parent id, or with an id not found in the tree, makes the whole
        // inflated view the main view.
        if (holder.mainView == null) {
            holder.mainView = view;
        }
        holder.titleView = find(view, binder.titleId);
        holder.summaryView = find(view, binder.summaryId);
        holder.mediaView = find(view, binder.mediaId);
        holder.iconView = find(view, binder.iconId);
        holder.callToActionView = find(view, binder.callToActionId);
        // adx comes from the binder's dislikeId and ady from its yandexAdId.
        holder.adx = find(view, binder.dislikeId);
        holder.ady = find(view, binder.yandexAdId);
        holder.adChoicesContainerView = find(view, binder.adChoicesContainerId);
        // adContainer comes from the binder's extraContainerId.
        holder.adContainer = find(view, binder.extraContainerId);
        holder.dislikeAdContainer = find(view, binder.dislikeAdContainerId);
        holder.ydAdContainer = find(view, binder.ydAdContainerId);
        return holder;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        // 0 is the Builder's default for an unset id and -1 is also read as absent, so both give
        // null without a search.
        if (view == null || id == 0 || id == -1) {
            return null;
        }
        // The cast is unchecked, so a view of another class under that id throws
        // ClassCastException at the caller's assignment. An id not in the tree gives null.
        return (T) view.findViewById(id);
    }
}
