package constraints;

import B1.p_2;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

public class NetworkConnectedController extends c_2 {
    public NetworkConnectedController(Context context, D1.a_2 taskExecutor) {
        super(z1.g_2.c(context, taskExecutor).d());
    }

    @Override
    boolean b(p_2 workSpec) {
        return workSpec.j.b() == NetworkType.CONNECTED;
    }

    @Override
    boolean c(Object value) {
        return i((x1.b_2) value);
    }

    /**
     * From API 26 on, a false state.d() also yields true; below 26 only state.a() decides.
     */
    boolean i(x1.b_2 state) {
        if (Build.VERSION.SDK_INT >= 26) {
            return !state.a() || !state.d();
        }
        return !state.a();
    }
}
