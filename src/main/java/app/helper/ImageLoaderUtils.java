package app.helper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.miui.global.packageinstaller.ScanApp;

import miui.content.res.IconCustomizer;

public abstract class ImageLoaderUtils {
    private static boolean initialized = false;

    public static void loadImage(String uri, ImageView imageView, x3.c_2 options) {
        loadImageDefault(uri, imageView, options);
    }

    public static void loadImageDefault(String uri, ImageView imageView, x3.c_2 options) {
        loadImageWithListener(uri, imageView, options, null);
    }

    /**
     * All three entry points end here, and the first two pass no listener. The loader is
     * configured lazily before the first request.
     */
    public static void loadImageWithListener(String uri, ImageView imageView, x3.c_2 options, E3.a_2 listener) {
        initImageLoader();
        x3.e_2.g().e(uri, imageView, options, listener);
    }

    /**
     * Synchronized with a flag so the configuration runs only once, even when the first loads come
     * from several threads.
     */
    private synchronized static void initImageLoader() {
        if (initialized) {
            return;
        }
        x3.f_2.b_2 configBuilder = new x3.f_2.b_2(ScanApp.getInstance());
        configBuilder.y(3);
        configBuilder.u(new u3.c_2());
        configBuilder.v(52428800);
        configBuilder.x(y3.g_2.LIFO);
        x3.e_2.g().h(configBuilder.t());
        initialized = true;
    }

    /**
     * Restyles icons through IconCustomizer. Low-RAM devices get the input bitmap back, and a null
     * result also falls back to it.
     */
    public static final F3.a_2 iconProcessor = new F3.a_2() {
        @Override
        public Bitmap a(Bitmap bitmap) {
            Bitmap result;
            // Locks on the processor itself, so only one icon is processed at a time.
            synchronized (ImageLoaderUtils.iconProcessor) {
                BitmapDrawable original = new BitmapDrawable(ScanApp.getInstance().getResources(), Bitmap.createBitmap(bitmap));
                if (DeviceInfo.isLowRamDevice()) {
                    result = bitmap;
                } else {
                    Bitmap generated = IconCustomizer.generateIconStyleDrawable(original).getBitmap();
                    result = generated != null ? generated : bitmap;
                }
            }
            return result;
        }
    };

    public static final x3.c_2 plainOptions = new x3.c_2.a_2()
            .u(true)
            .v(true)
            .x(true)
            .t();

    /**
     * Same as plainOptions, except that each image passes through iconProcessor.
     */
    public static final x3.c_2 processedOptions = new x3.c_2.a_2()
            .u(true)
            .v(true)
            .z(iconProcessor)
            .x(true)
            .t();
}
