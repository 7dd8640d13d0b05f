package constraints;

import B1.p_2;

import android.content.Context;
import android.os.Build;

import androidx.work.NetworkType;

public class NetworkUnmeteredController extends c_2 {
    public NetworkUnmeteredController(Context context, D1.a_2 taskExecutor) {
        super(z1.g_2.c(context, taskExecutor).d());
    }

    @Override
    boolean b(p_2 workSpec) {
        // TEMPORARILY_UNMETERED counts only from API 30; below that, such work is not matched
        // here.
        return workSpec.j.b() == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= 30 && workSpec.j.b() == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    boolean c(Object value) {
        return i((x1.b_2) value);
    }

    boolean i(x1.b_2 state) {
        // Opposite of the metered check on state.b(); both give true when state.a() is false.
        return !state.a() || state.b();
    }
}
