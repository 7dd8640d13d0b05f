/*
 * Callback interface that reports an init retry outcome as one boolean.
 */
package com.xiaomi.miglobaladsdk;

public interface InitRetryListener {
    void onInitRetryListener(boolean resType);
}
