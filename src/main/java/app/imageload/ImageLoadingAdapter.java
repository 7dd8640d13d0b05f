package app.imageload;

import android.graphics.Bitmap;
import android.view.View;

/**
 * No-op listener, so subclasses override only the callbacks they need.
 */
public class ImageLoadingAdapter implements ImageLoadListener {
    @Override
    public void onLoadingFailed(String uri, View view, imageloader.FailReason reason) {
    }

    @Override
    public void onLoadingStarted(String uri, View view) {
    }

    @Override
    public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
    }

    @Override
    public void onLoadingCancelled(String uri, View view) {
    }
}
