package miuix.appcompat.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the vendor UI library's fragment (not served): an AndroidX fragment whose view comes
 * from onInflateView, and which reports hide and show through onVisibilityChanged.
 */
public class Fragment extends androidx.fragment.app.Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onInflateView(inflater, container, savedInstanceState);
    }

    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    public void onVisibilityChanged(boolean visible) {
    }
}
