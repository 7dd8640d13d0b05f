/*
 * No-op implementation of Universal Image Loader's ImageLoadingListener, so subclasses override
 * only the loading events they care about. Every callback body is empty, so failure, start,
 * completion and cancellation are all ignored unless overridden.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadingAdapter implements ImageLoadingListener {
    @Override
    public void onLoadingFailed(String uri, View view, FailReason reason) {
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
