/*
 * WorkManager constraint check for work that requires a network that is not roaming. hasConstraint
 * selects WorkSpecs with NOT_ROAMING, and isConstrained reports true, meaning the work waits, when
 * the tracked network is down or roaming.
 */
package constraints;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkNotRoamingController extends ConstraintController<NetworkState> {
    private static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        // The tracker comes from a Trackers object built here, in the same way as in the other
        // network controllers.
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        // Only an exact match on NOT_ROAMING counts; any other required type returns false.
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    /**
     * Same on every API level: true when state.isConnected() is false or state.isNotRoaming() is false.
     */
    @Override
    public boolean isConstrained(NetworkState state) {
        return !state.isConnected() || !state.isNotRoaming();
    }
}
