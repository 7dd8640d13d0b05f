package app.base;

// Attribute arrays are named after their first attribute id, index constants after the attribute they point at.
public abstract class StyleableAttrs {
    /**
     * Fields without an initializer are 0. Each index is a position in the array of the same
     * group: for attrs7f040539, index7f040539 = 0, index7f0405c2 = 1 and index7f0405e8 = 2.
     */
    public static int index7f0405e7;
    public static int index7f040539;
    public static int index7f0405c2 = 1;
    public static int index7f0405e8 = 2;
    public static int index7f0405e9;
    public static int index7f040419;
    public static int index7f04057f = 1;
    public static int[] attrs7f0405e2 = {2130970082};
    public static int[] attrs7f0405e7 = {2130970087};
    /**
     * Ids ascend (0x7f040539, 0x7f0405c2, 0x7f0405e8); reordering them breaks the index constants.
     */
    public static int[] attrs7f040539 = {2130969913, 2130970050, 2130970088};
    public static int[] attrs7f0405e9 = {2130970089};
    public static int[] attrs7f0405ea = {2130970090};
    public static int[] attrs7f040419 = {2130969625, 2130969983};
}
