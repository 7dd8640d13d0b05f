/*
 * Callback for a work outcome: success with an action and Data, or failure with a string.
 */
package app.work;

import androidx.work.Data;

public interface ResultListener {
    void onSuccess(String action,Data data);

    void onFailure(String data);
}
