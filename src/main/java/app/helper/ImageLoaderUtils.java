/*
 * Wraps Universal Image Loader so callers can display images without setting it up. Every load
 * first runs a one-time, synchronized initialization of the shared loader, then hands the request
 * over. Two ready-made option sets are provided, and one of them passes each decoded bitmap
 * through an icon-styling processor.
 */
package app.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.miui.global.packageinstaller.ScanApp;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import miui.content.res.IconCustomizer;

public abstract class ImageLoaderUtils {
    private static boolean initialized = false;

    /**
     * loadImage and loadImageDefault both end in loadImageWithListener with a null listener.
     */
    public static void loadImage(String uri, ImageView imageView, DisplayImageOptions options) {
        loadImageDefault(uri, imageView, options);
    }

    public static void loadImageDefault(String uri, ImageView imageView, DisplayImageOptions options) {
        loadImageWithListener(uri, imageView, options, null);
    }

    public static void loadImageWithListener(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        initImageLoader();
        ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
    }

    /**
     * Synchronized and guarded by the flag, so concurrent first loads configure the loader once;
     * init is given a configuration only here.
     */
    private synchronized static void initImageLoader() {
        if (initialized) {
            return;
        }
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(ScanApp.getInstance());
        configBuilder.threadPriority(3);
        configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache; cache files are named by the MD5
        // of their URI.
        configBuilder.diskCacheSize(52428800);
        // LIFO makes the most recently requested image load first when the queue is busy.
        configBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(configBuilder.build());
        initialized = true;
    }

    public static final BitmapProcessor iconProcessor = new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            Bitmap result;
            // Locking on the processor lets only one bitmap be styled at a time.
            synchronized (ImageLoaderUtils.iconProcessor) {
                BitmapDrawable original = new BitmapDrawable(ScanApp.getInstance().getResources(), Bitmap.createBitmap(bitmap));
                // On low-RAM devices the input is returned untouched and no styled icon is
                // generated; elsewhere a null styled bitmap also falls back to the input.
                if (SystemInfo.isLowRamDevice()) {
                    result = bitmap;
                } else {
                    Bitmap generated = IconCustomizer.generateIconStyleDrawable(original).getBitmap();
                    result = generated != null ? generated : bitmap;
                }
            }
            return result;
        }
    };

    public static final DisplayImageOptions plainOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    public static final DisplayImageOptions processedOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .preProcessor(iconProcessor)
            .considerExifParams(true)
            .build();
}
