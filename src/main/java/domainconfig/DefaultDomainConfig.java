/*
 * A network interceptor built through DomainConfigBuilder that never changes the request. With
 * debug on, a domain list and query keys all set, it logs each key's value for a request whose
 * host is in the list, then proceeds.
 */
package domainconfig;

import android.util.Log;

import okhttp3.HttpUrl;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;

/**
 * Passes each request on unchanged; in debug mode it logs the query keys that a request to one of
 * the domains carries.
 */
public class DefaultDomainConfig implements DomainConfig {
    private static final String TAG = "DomainConfig";

    private final String[] mQueryKeys;
    private final boolean mDebug;
    private final List<String> mDomains;

    private DefaultDomainConfig(DomainConfigBuilder builder) {
        mQueryKeys = builder.mQueryKeys;
        mDebug = builder.mDebug;
        mDomains = builder.mDomains;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl url = chain.request().url();
        // Host match is exact equality with a list entry, so an unlisted subdomain is not logged;
        // a key missing from the URL logs as null, e.g. keys a and b on ?a=1 give "a=1" and
        // "b=null".
        if (mDebug && mDomains != null && mDomains.contains(url.host()) && mQueryKeys != null) {
            for (String key : mQueryKeys) {
                Log.d(TAG, url.host() + " " + key + "=" + url.queryParameter(key));
            }
        }
        return chain.proceed(chain.request());
    }

    /**
     * Fields left unset stay false or null, which keeps logging off.
     */
    public static class DomainConfigBuilder {
        private String[] mQueryKeys;
        private boolean mDebug;
        private List<String> mDomains;

        public DomainConfigBuilder queryKeys(String[] queryKeys) {
            mQueryKeys = queryKeys;
            return this;
        }

        public DomainConfigBuilder debug(boolean debug) {
            mDebug = debug;
            return this;
        }

        public DomainConfigBuilder domains(List<String> domains) {
            mDomains = domains;
            return this;
        }

        public DomainConfig build() {
            return new DefaultDomainConfig(this);
        }
    }
}
