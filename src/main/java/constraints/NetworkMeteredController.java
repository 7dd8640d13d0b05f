/*
 * WorkManager constraint check for work that requires a METERED network. isConstrained returns
 * true, meaning the work must wait, while the tracked network is disconnected or, from API 26, not
 * metered.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkMeteredController extends ConstraintController<NetworkState> {
    /**
     * The tag is built once, when the class loads, and only the pre-26 debug message uses it.
     */
    private static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        // Only an exact match on METERED counts; any other required network type returns false.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    /**
     * Below API 26 the result follows state.isConnected() alone, and a log line is written on every call.
     */
    @Override
    public boolean isConstrained(NetworkState state) {
        // On API 26 and up the check falls through to the metered test. For example, a connected
        // but unmetered state gives true, so the work waits.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !state.isConnected();
        }
        // Mirrors NetworkUnmeteredController, which uses state.isMetered() without negation.
        return !state.isConnected() || !state.isMetered();
    }
}
