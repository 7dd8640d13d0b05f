package constraints;

import B1.p_2;

import android.content.Context;

import androidx.work.Logger;
import androidx.work.NetworkType;

public class NetworkNotRoamingController extends c_2 {
    private static final String TAG = Logger.f("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, D1.a_2 taskExecutor) {
        super(z1.g_2.c(context, taskExecutor).d());
    }

    @Override
    boolean b(p_2 workSpec) {
        return workSpec.j.b() == NetworkType.NOT_ROAMING;
    }

    @Override
    boolean c(Object value) {
        return i((x1.b_2) value);
    }

    /**
     * Same on every API level: true when state.a() is false or state.c() is false.
     */
    boolean i(x1.b_2 state) {
        return !state.a() || !state.c();
    }
}
