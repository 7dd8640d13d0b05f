/*
 * Fills the {appkey}, {pid} and {did} placeholders of a URL template with the class constants and
 * the given device id, replacing every occurrence of each.
 */
package app.helper;

public abstract class UrlTemplate {

    private static final String YPS_APPKEY = "YOUR_APP_KEY";
    private static final String YPS_PRODUCT_ID = "YOUR_PRODUCT_ID";

    public static String applyTemplate(String raw, String deviceId) {
        return raw.replace("{appkey}", YPS_APPKEY)
                .replace("{pid}", YPS_PRODUCT_ID)
                .replace("{did}", deviceId);
    }

}
