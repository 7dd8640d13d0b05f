package app.base;

// Resource ids, named after their values.
public abstract class LayoutIds {
    /**
     * Each value is 0x7f0e0000 plus an entry; 2131624313 is 0x7f0e0179, entry 377.
     */
    public static int res7f0e0179 = 2131624313;
    public static int res7f0e017a = 2131624314;
    public static int res7f0e017b = 2131624315;
    public static int res7f0e017c = 2131624316;
    public static int res7f0e017d = 2131624317;
    public static int res7f0e017e = 2131624318;
    public static int res7f0e017f = 2131624319;
    public static int res7f0e0180 = 2131624320;
    public static int res7f0e0181 = 2131624321;
    public static int res7f0e0183 = 2131624323;
    public static int res7f0e0184 = 2131624324;
    public static int res7f0e0185 = 2131624325;
    public static int res7f0e0186 = 2131624326;
    public static int res7f0e0187 = 2131624327;
    public static int res7f0e0188 = 2131624328;
    /**
     * Declaration order is not value order; 2131623964 is 0x7f0e001c.
     */
    public static int res7f0e001c = 2131623964;
    public static int res7f0e001e = 2131623966;
    public static int res7f0e0026 = 2131623974;
    public static int res7f0e006c = 2131624044;
    public static int res7f0e006d = 2131624045;
    public static int res7f0e0072 = 2131624050;
    public static int res7f0e0074 = 2131624052;
    public static int res7f0e0075 = 2131624053;
    public static int res7f0e0076 = 2131624054;
    public static int res7f0e0077 = 2131624055;
    public static int res7f0e0078 = 2131624056;
    public static int res7f0e012f = 2131624239;
    public static int res7f0e0130 = 2131624240;
    public static int res7f0e0131 = 2131624241;
    public static int res7f0e0132 = 2131624242;
    public static int res7f0e0133 = 2131624243;
    public static int res7f0e0134 = 2131624244;
    public static int res7f0e0135 = 2131624245;
    public static int res7f0e0136 = 2131624246;
    public static int res7f0e0137 = 2131624247;
    public static int res7f0e0138 = 2131624248;
    public static int res7f0e0139 = 2131624249;
    public static int res7f0e013a = 2131624250;
    public static int res7f0e013b = 2131624251;
    public static int res7f0e0177 = 2131624311;
    public static int res7f0e0178 = 2131624312;
}
