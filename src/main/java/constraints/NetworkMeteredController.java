package constraints;

import B1.p_2;

import android.content.Context;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.NetworkType;

public class NetworkMeteredController extends c_2 {
    private static final String TAG = Logger.f("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, D1.a_2 taskExecutor) {
        super(z1.g_2.c(context, taskExecutor).d());
    }

    @Override
    boolean b(p_2 workSpec) {
        return workSpec.j.b() == NetworkType.METERED;
    }

    @Override
    boolean c(Object value) {
        return i((x1.b_2) value);
    }

    /**
     * Below API 26 the result follows state.a() alone, and a log line is written on every call.
     */
    boolean i(x1.b_2 state) {
        if (Build.VERSION.SDK_INT < 26) {
            Logger.c().a(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !state.a();
        }
        // Mirrors NetworkUnmeteredController, which uses state.b() without negation.
        return !state.a() || !state.b();
    }
}
