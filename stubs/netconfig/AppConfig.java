package netconfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Stand-in for the network-config library's interceptor. The SDK builds it disabled, so it hands
 * each request on unchanged.
 */
public class AppConfig implements Interceptor {
    final boolean enabled;

    AppConfig(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
