package common;

/** Idle connections the SDK's HTTP client keeps. */
public class PoolConstants {
    public static final int DEFAULT_POOL_SIZE = 5;

    private PoolConstants() {
    }
}
