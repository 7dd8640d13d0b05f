package domainconfig;

import okhttp3.Interceptor;

/**
 * A network interceptor that holds the client's domain settings: the ad servers' domains and the
 * query keys that requests to them carry.
 */
public interface DomainConfig extends Interceptor {
}
