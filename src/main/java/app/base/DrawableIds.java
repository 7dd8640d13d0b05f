package app.base;

// Resource ids, named after their values.
public abstract class DrawableIds {
    /**
     * 2131230864 is 0x7f080090; each name must keep matching its value, or lookups by name
     * mislead.
     */
    public static int res7f080090 = 2131230864;
    public static int res7f080091 = 2131230865;
    public static int res7f080092 = 2131230866;
    public static int res7f080093 = 2131230867;
    public static int res7f080094 = 2131230868;
    public static int res7f080186 = 2131231110;
    public static int res7f08019e = 2131231134;
    public static int res7f08019f = 2131231135;
    public static int res7f0801a2 = 2131231138;
    public static int res7f0805ac = 2131232172;
    public static int res7f0805af = 2131232175;
}
