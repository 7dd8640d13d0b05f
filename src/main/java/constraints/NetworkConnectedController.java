/*
 * WorkManager constraint check for work that needs any connected network. hasConstraint selects
 * WorkSpecs that require CONNECTED, and isConstrained reports true while the tracked network state
 * does not satisfy that requirement.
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

public class NetworkConnectedController extends ConstraintController<NetworkState> {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        // Each controller builds its own Trackers object and takes the network state tracker from
        // it.
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        // Only an exact match on CONNECTED counts; any other required network type returns false.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    /**
     * From API 26 on, a false state.isValidated() also yields true; below 26 only state.isConnected() decides.
     */
    @Override
    public boolean isConstrained(NetworkState state) {
        if (Build.VERSION.SDK_INT >= 26) {
            return !state.isConnected() || !state.isValidated();
        }
        return !state.isConnected();
    }
}
