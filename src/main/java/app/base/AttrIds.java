package app.base;

import com.miui.global.packageinstaller.R;

// Resource ids, named after their values.
public abstract class AttrIds {
    /**
     * 2130903062 is 0x7f030016: package 0x7f, type 0x03, entry 0x0016.
     */
    public static int res7f030016 = 2130903062;
    public static int res7f030017 = 2130903063;
    public static int res7f030018 = 2130903064;
    public static int res7f030019 = 2130903065;
    // Names the code uses, pointing at the generated R
    public static int aspectRatio = R.attr.aspectRatio;
    public static int INTERRUPT_OPTIONS = R.array.INTERRUPT_OPTIONS;
}
