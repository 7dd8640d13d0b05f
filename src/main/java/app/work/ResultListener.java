package app.work;

import androidx.work.g_2;

/**
 * Reports a work result: success with an action and data, or a failure.
 */
public interface ResultListener {
    void onSuccess(String action,g_2 data);

    void onFailure(String data);
}
