/*
 * WorkManager constraint check for work that requires an unmetered network. isConstrained reports
 * true, meaning the work waits, while the tracked network is down or metered.
 */
package constraints;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkUnmeteredController extends ConstraintController<NetworkState> {
    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        // From API 30, TEMPORARILY_UNMETERED also selects this controller. On API 29, such work
        // gives false here, because the SDK test fails first and short-circuits the second
        // comparison.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean isConstrained(NetworkState state) {
        // Opposite of the metered check on state.isMetered(); both give true when state.isConnected() is false.
        return !state.isConnected() || state.isMetered();
    }
}
