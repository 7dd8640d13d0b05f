package app.base;

// Resource ids, named after their values.
public abstract class ViewIds {
    /**
     * Every value here is 0x7f0b0000 plus an entry index; 2131427713 is 0x7f0b0181, entry 0x0181 =
     * 385.
     */
    public static int res7f0b0181 = 2131427713;
    public static int res7f0b044d = 2131428429;
    public static int res7f0b0182 = 2131427714;
    public static int res7f0b044e = 2131428430;
    public static int res7f0b01e7 = 2131427815;
    public static int res7f0b044f = 2131428431;
    public static int res7f0b01e9 = 2131427817;
    public static int res7f0b0450 = 2131428432;
    public static int res7f0b01f1 = 2131427825;
    public static int res7f0b0451 = 2131428433;
    public static int res7f0b0249 = 2131427913;
    public static int res7f0b0452 = 2131428434;
    public static int res7f0b0257 = 2131427927;
    public static int res7f0b045a = 2131428442;
    public static int res7f0b0258 = 2131427928;
    public static int res7f0b0472 = 2131428466;
    public static int res7f0b0259 = 2131427929;
    public static int res7f0b025c = 2131427932;
    public static int res7f0b0265 = 2131427941;
    public static int res7f0b0267 = 2131427943;
    public static int res7f0b0268 = 2131427944;
    public static int res7f0b028a = 2131427978;
    public static int res7f0b029c = 2131427996;
    public static int res7f0b029d = 2131427997;
    public static int res7f0b02d2 = 2131428050;
    public static int res7f0b02f3 = 2131428083;
    public static int res7f0b031e = 2131428126;
    public static int res7f0b0327 = 2131428135;
    public static int res7f0b033f = 2131428159;
    public static int res7f0b034d = 2131428173;
    public static int res7f0b0359 = 2131428185;
    public static int res7f0b035b = 2131428187;
    public static int res7f0b035c = 2131428188;
    public static int res7f0b0380 = 2131428224;
    /**
     * Fields are not sorted by value and their order has no effect; only each name and value must
     * agree. For example, 2131427420 is 0x7f0b005c.
     */
    public static int res7f0b005c = 2131427420;
    public static int res7f0b0381 = 2131428225;
    public static int res7f0b005e = 2131427422;
    public static int res7f0b0393 = 2131428243;
    public static int res7f0b0064 = 2131427428;
    public static int res7f0b0394 = 2131428244;
    public static int res7f0b0065 = 2131427429;
    public static int res7f0b0395 = 2131428245;
    public static int res7f0b0066 = 2131427430;
    public static int res7f0b0396 = 2131428246;
    public static int res7f0b0069 = 2131427433;
    public static int res7f0b0397 = 2131428247;
    public static int res7f0b006b = 2131427435;
    public static int res7f0b0398 = 2131428248;
    public static int res7f0b006c = 2131427436;
    public static int res7f0b0399 = 2131428249;
    public static int res7f0b0075 = 2131427445;
    public static int res7f0b039a = 2131428250;
    public static int res7f0b008c = 2131427468;
    public static int res7f0b039b = 2131428251;
    public static int res7f0b008d = 2131427469;
    public static int res7f0b039c = 2131428252;
    public static int res7f0b008f = 2131427471;
    public static int res7f0b03c9 = 2131428297;
    public static int res7f0b0090 = 2131427472;
    public static int res7f0b0417 = 2131428375;
    public static int res7f0b0091 = 2131427473;
    public static int res7f0b0422 = 2131428386;
    public static int res7f0b0092 = 2131427474;
    public static int res7f0b0425 = 2131428389;
    public static int res7f0b0093 = 2131427475;
    public static int res7f0b042d = 2131428397;
    public static int res7f0b00d2 = 2131427538;
    public static int res7f0b042e = 2131428398;
    public static int res7f0b00d3 = 2131427539;
    public static int res7f0b042f = 2131428399;
    public static int res7f0b00de = 2131427550;
    public static int res7f0b0431 = 2131428401;
    public static int res7f0b00e3 = 2131427555;
    public static int res7f0b0434 = 2131428404;
    public static int res7f0b00e7 = 2131427559;
    public static int res7f0b0439 = 2131428409;
    public static int res7f0b00e8 = 2131427560;
    public static int res7f0b043a = 2131428410;
    public static int res7f0b00f8 = 2131427576;
    public static int res7f0b043b = 2131428411;
    public static int res7f0b016d = 2131427693;
    public static int res7f0b043e = 2131428414;
    public static int res7f0b017a = 2131427706;
    public static int res7f0b0440 = 2131428416;
    public static int res7f0b017f = 2131427711;
    public static int res7f0b0443 = 2131428419;
}
