package themes;

import com.miui.global.packageinstaller.R;

// Theme ids by the names the code uses, pointing at the generated R.
public abstract class ThemeIds {
    public static int dialogTheme = R.style.DialogTheme;
}
