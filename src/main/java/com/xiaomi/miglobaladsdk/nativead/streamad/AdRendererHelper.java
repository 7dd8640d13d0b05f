/*
 * Static helpers that put an ad's text into TextViews and hide any view whose text is empty. They
 * also load an image URL into an ImageView: the download and decode run on a background executor,
 * and the bitmap is then set on the UI thread.
 */
package com.xiaomi.miglobaladsdk.nativead.streamad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.utils.Logger;
import com.xiaomi.utils.ThreadHelper;

import java.io.InputStream;
import java.net.URL;

/** Fills the template's text, button and image views for the renderers. */
public class AdRendererHelper {
    private AdRendererHelper() {
    }

    /** An empty text hides the view. */
    public static void addTextView(TextView view, String text) {
        // A template without this view is allowed, and the call then does nothing.
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void addCtaButton(TextView button, String text) {
        addTextView(button, text);
    }

    /** Fetches the image off the UI thread and sets it on the view. */
    public static void loadImageView(final ImageView view, final String url) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Only the network read and decode run on ThreadHelper's executor. setImageBitmap is
        // posted back because Android views may be changed only on the UI thread.
        ThreadHelper.CACHED_EXECUTOR.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A stream that does not decode gives null, and the view keeps whatever it showed
                // before.
                if (bitmap != null) {
                    ThreadHelper.postOnUiThread(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                // Bad URLs, network errors and read errors are logged and swallowed, so a failed
                // image never reaches the caller.
                Logger.e("AdRendererHelper", "loadImageView failed", e);
            }
        });
    }
}
