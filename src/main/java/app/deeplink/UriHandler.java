/*
 * Base type for handlers that act on a Uri plus its parameters and JSON data.
 */
package app.deeplink;

import android.net.Uri;

import java.util.Map;

import org.json.JSONObject;

public abstract class UriHandler {
    public abstract void handle(Uri uri, Map params, JSONObject jsonObject);
}
