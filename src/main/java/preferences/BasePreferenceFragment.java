package preferences;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the app's preference pages: a plain PreferenceFragmentCompat.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
}
