package app.base;

// Resource ids; those without a known use are named after their values.
public abstract class StringIds {
    /**
     * Used as the scan settings title; 2131821120 is 0x7f110240, so res7f110246, six entries
     * later, is 2131821126.
     */
    public static int scanSettingsTitle = 2131821120;
    public static int res7f110246 = 2131821126;
    public static int res7f110247 = 2131821127;
    public static int res7f110248 = 2131821128;
    public static int res7f11024a = 2131821130;
    public static int res7f11024b = 2131821131;
    public static int res7f11024c = 2131821132;
    public static int res7f11024d = 2131821133;
    public static int res7f11024e = 2131821134;
    public static int res7f11024f = 2131821135;
    public static int res7f110253 = 2131821139;
    public static int res7f110254 = 2131821140;
    public static int res7f110259 = 2131821145;
    public static int res7f11025a = 2131821146;
    public static int res7f11025c = 2131821148;
    public static int res7f11025d = 2131821149;
    public static int res7f110275 = 2131821173;
    public static int res7f11027b = 2131821179;
    public static int res7f11027c = 2131821180;
    public static int res7f11027d = 2131821181;
    public static int res7f11027e = 2131821182;
    public static int res7f11027f = 2131821183;
    public static int res7f110280 = 2131821184;
    public static int res7f110282 = 2131821186;
    public static int res7f110283 = 2131821187;
    public static int res7f110288 = 2131821192;
    /**
     * Unsorted; 2131820609 is 0x7f110041, that is 0x7f110000 = 2131820544 plus 65.
     */
    public static int res7f110041 = 2131820609;
    public static int res7f110289 = 2131821193;
    public static int res7f110047 = 2131820615;
    public static int res7f11028a = 2131821194;
    public static int res7f110048 = 2131820616;
    public static int res7f11028b = 2131821195;
    public static int res7f110049 = 2131820617;
    public static int res7f110298 = 2131821208;
    public static int res7f11004c = 2131820620;
    public static int res7f11037c = 2131821436;
    public static int res7f110124 = 2131820836;
    public static int res7f11037d = 2131821437;
    public static int res7f110125 = 2131820837;
    public static int res7f11037e = 2131821438;
    public static int res7f110126 = 2131820838;
    public static int res7f11037f = 2131821439;
    public static int res7f110127 = 2131820839;
    public static int res7f110160 = 2131820896;
    public static int res7f110168 = 2131820904;
    public static int res7f110169 = 2131820905;
    public static int res7f11016a = 2131820906;
    public static int res7f11016b = 2131820907;
    public static int res7f11016c = 2131820908;
    public static int res7f11016d = 2131820909;
    public static int res7f110172 = 2131820914;
    public static int res7f110174 = 2131820916;
    public static int res7f110175 = 2131820917;
    public static int res7f110176 = 2131820918;
    public static int res7f110189 = 2131820937;
    public static int res7f11018e = 2131820942;
    public static int res7f11021f = 2131821087;
    public static int res7f110239 = 2131821113;
    public static int res7f11023a = 2131821114;
    public static int res7f11023b = 2131821115;
}
