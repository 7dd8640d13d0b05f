/*
 * Tests the network constraint controllers. hasConstraint decides whether a WorkSpec is the
 * controller's concern, from its required network type, and isConstrained decides from a
 * NetworkState whether that work must wait. The executor runs tasks on the calling thread. The
 * NetworkState flags are given in the order connected, validated, metered, not roaming.
 */
package constraints;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkControllersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Runnable::run makes every task run at once on the calling thread.
     */
    private final TaskExecutor executor = new WorkManagerTaskExecutor(Runnable::run);

    /**
     * Builds a work spec whose only constraint is the required network type.
     */
    private static WorkSpec needing(NetworkType type) {
        WorkSpec spec = new WorkSpec("id1", "W");
        spec.constraints = new Constraints.Builder().setRequiredNetworkType(type).build();
        return spec;
    }

    private static NetworkState state(boolean connected, boolean validated, boolean metered, boolean notRoaming) {
        return new NetworkState(connected, validated, metered, notRoaming);
    }

    @Test
    public void unmeteredWorkIsHeldOnAMeteredNetworkOnly() {
        NetworkUnmeteredController controller = new NetworkUnmeteredController(context, executor);
        assertTrue(controller.hasConstraint(needing(NetworkType.UNMETERED)));
        // An unmetered controller holds work back while the network is metered.
        assertTrue(controller.isConstrained(state(true, true, true, true)));
        assertFalse(controller.isConstrained(state(true, true, false, true)));
        // Work that needs no network is not this controller's business.
        assertFalse(controller.hasConstraint(needing(NetworkType.NOT_REQUIRED)));
    }

    @Test
    public void connectedMeteredAndNotRoamingControllersJudgeTheirOwnFlag() {
        NetworkConnectedController connected = new NetworkConnectedController(context, executor);
        assertTrue(connected.hasConstraint(needing(NetworkType.CONNECTED)));
        // This network is connected but not validated, and the work is still held, so the
        // connected controller also requires validation.
        assertTrue(connected.isConstrained(state(true, false, false, true)));
        assertFalse(connected.isConstrained(state(true, true, false, true)));

        NetworkMeteredController metered = new NetworkMeteredController(context, executor);
        assertTrue(metered.hasConstraint(needing(NetworkType.METERED)));
        // The metered controller releases work on a metered network and holds it on an unmetered
        // one.
        assertFalse(metered.isConstrained(state(true, true, true, true)));
        assertTrue(metered.isConstrained(state(true, true, false, true)));

        NetworkNotRoamingController notRoaming = new NetworkNotRoamingController(context, executor);
        assertTrue(notRoaming.hasConstraint(needing(NetworkType.NOT_ROAMING)));
        // The not-roaming controller holds work while roaming and also when there is no
        // connection; it releases work only on a connected network that is not roaming.
        assertTrue(notRoaming.isConstrained(state(true, true, false, false)));
        assertTrue(notRoaming.isConstrained(state(false, true, false, true)));
        assertFalse(notRoaming.isConstrained(state(true, true, false, true)));
    }
}
