/*
 * Turns per-tag style JSON into cached StyleInfo objects that pair a native ad template id with
 * per-element layout attributes, and maps template ids to prebuilt NativeViewBinder layouts.
 * getBinder, getAttributes, getCacheKey and setImgWidth all go through getStyles into the
 * synchronized loadStyles. On a cache miss, loadStyles lets the inner StyleLoader pick a JSON
 * source, then reads the ids and the "styleInfo" and "nbstyleInfo" sections, falling back to the
 * local store when a section yields nothing. fetchStyles forces a reparse with supplied JSON. All
 * parsed values share one density factor fixed when the singleton is built, and setCarousel and
 * setImgWidth edit cached attributes in place.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.miglobaladsdk.internal.util.DisplayUtils;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;

import com.xiaomi.utils.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * There is one process-wide instance. The binder map and density are set once in the constructor
 * and never reassigned, while styleCache gains or replaces one entry per parsed tag.
 */
@SuppressWarnings( {"FieldCanBeLocal", "CollectionAddedToSelf"})
public class   StyleConfig {

    // getInstance reads this without a lock, so it is volatile: double-checked locking then only
    // ever hands out a fully constructed instance.
    private static volatile StyleConfig instance = null;
    // Keyed by the "tagid" value read from the JSON, not by the tag id the caller passed, so a
    // lookup hits only when the two match and otherwise every call reparses. Entries are replaced
    // but never removed.
    private volatile Map<String, StyleInfo> styleCache = new ConcurrentHashMap<>();
    // Maps template id to binder and is filled once by initBinders. One binder object is shared by
    // every tag that uses the same template id.
    private Map<String, NativeViewBinder> binders;
    // Scale factor used by getInt and getRadius. It is 1 only when the display density is exactly
    // 2.75.
    private float density = 1;
    // Template ids for which setImgWidth may replace the configured img width.
    private static final Set<String> SUPPORTED_VERSIONS = new HashSet<>(
            Arrays.asList("4.1", "4.2", "4.3", "5.1", "5.2"));

    private StyleConfig(){
        initBinders();
        // Density is read once, when the singleton is built, from the display density divided by
        // 2.75. Later changes in display density are not picked up. initBinders does not read
        // density, so the order of these two calls does not matter.
        density = (float) (AppContext.getContext().getResources().getDisplayMetrics().density / 2.75);
    }

    // The unsynchronized first check keeps the common path lock-free. The second check inside the
    // lock stops two threads that both saw null from building two instances.
    public static StyleConfig getInstance() {
        if (instance == null) {
            synchronized (StyleConfig.class) {
                if (instance == null) {
                    instance = new StyleConfig();
                }
            }
        }
        return instance;
    }

    // Returns the StyleInfo for tagId, building it on a miss or when onFetch is set. local forces
    // the local store as the source, and non-empty json is parsed directly unless the tag is
    // disabled. Returns null for an empty tag id, when StyleLoader finds no JSON, or when any step
    // throws; in each of those cases the cache is left unchanged. Being synchronized, it
    // serializes parses and keeps setCarousel from interleaving with a rebuild.
    @SuppressWarnings("SameParameterValue")
    private synchronized StyleInfo loadStyles(String tagId, boolean local, boolean onFetch, String json) {
        if (TextUtils.isEmpty(tagId)) {
            return null;
        }
        StyleInfo styleInfo = styleCache.get(tagId);
        // On a cache hit the stored StyleInfo is returned as is, unless JSON passed in through
        // fetchStyles replaces it.
        if (null == styleInfo || onFetch) {
            try {
                // A fresh object is built each time, so a fetch replaces the cached entry rather
                // than editing it, and holders of the old StyleInfo keep the old values.
                styleInfo = new StyleInfo();
                StyleLoader loader  = new StyleLoader(tagId, local, styleInfo, json);
                // true means no source had any JSON, so null is returned and nothing is cached.
                if (loader.resolve()) return null;
                // The loader may have swapped in JSON from the cache store or the local store, so
                // parsing must use its json and not the argument.
                json = loader.json;
                JSONObject styleObject = new JSONObject(json);
                // optString gives "" for missing keys, so absent ids become empty strings rather
                // than null. An empty "tagid" caches the entry under "".
                String styleTagId = styleObject.optString("tagid");
                styleInfo.setTagId(styleTagId);
                styleInfo.setTemplateId(styleObject.optString("tid"));
                styleInfo.setStyleId(styleObject.optString("sid"));
                styleInfo.setNbSid(styleObject.optString("nbsid"));
                styleInfo.setNbTid(styleObject.optString("nbtid"));

                // parse nb style attribute
                JSONObject nbStyleInfoObject = parseStyleJson(json, "nbstyleInfo");
                Map<String, StyleAttribute> nbStyleAttrsMap = parseNbAttributes(nbStyleInfoObject);
                // An unparseable bottom section, a non-object entry or an empty "{}" (which parses
                // to an empty map) all fall back to the local store copy.
                if (null == nbStyleAttrsMap || nbStyleAttrsMap.size() == 0) {
                    String localJson = com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader.localStore.getString(tagId, "");
                    // The local JSON is read once and used both for the section and for nbsid and
                    // nbtid. Those two overwrite the values just read from the primary JSON, even
                    // when the local copy lacks them and yields "".
                    nbStyleInfoObject = parseStyleJson(localJson, "nbstyleInfo");
                    // parse bottom pocket
                    parseBottomPocket(localJson, styleInfo);
                    nbStyleAttrsMap = parseNbAttributes(nbStyleInfoObject);
                }
                // This may be null if both sources failed, and getAttributes with bottom set then
                // returns null.
                styleInfo.setNbAttributes(nbStyleAttrsMap);

                // parse native style attribute
                JSONObject styleInfoObject = parseStyleJson(json, "styleInfo");
                // The template id must be set before this call, because parseNativeAttributes uses
                // it to adjust cta and adx margins and to copy margins between icon and img.
                Map<String, StyleAttribute> styleAttrsMap = parseNativeAttributes(styleInfoObject, styleInfo, tagId);
                // A successful parse always contains "carousel", so only a null result (a missing
                // section, a non-object entry or a parse error) triggers this fallback. The ids
                // read from the primary JSON are kept.
                if (null == styleAttrsMap || styleAttrsMap.size() == 0) {
                    styleInfoObject = parseStyleJson(com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader.localStore.getString(tagId, ""), "styleInfo");
                    styleAttrsMap = parseNativeAttributes(styleInfoObject, styleInfo, tagId);
                }
                styleInfo.setAttributes(styleAttrsMap);

                // The entry is stored only after every step succeeded. An exception above leaves
                // any earlier entry for the key in place and returns null.
                styleCache.put(styleTagId, styleInfo);
            } catch (Exception e) {
                Logger.e("StyleConfigResponse", "", e);
                return null;
            }
        }
        return styleInfo;
    }

    // onRequest is passed as loadStyles' local flag, so true makes a miss read only the local
    // store. A cache hit ignores it.
    public StyleInfo getStyles(String tagId, boolean onRequest) {
        return loadStyles(tagId, onRequest, false, null);
    }

    // bottom selects the binder by nbtid instead of the template id. A tag with no StyleInfo gives
    // null, while a template id with no registered binder gives a new binder on layout id -1, so
    // callers get two distinct failure results.
    public NativeViewBinder getBinder(String tagId, boolean bottom) {
        StyleInfo styleInfo = getStyles(tagId, false);
        if (null != styleInfo) {
            NativeViewBinder binder = binders.get(bottom ? styleInfo.getNbTid() : styleInfo.getTemplateId());
            if (null == binder) {
                return new NativeViewBinder.Builder(-1).build();
            } else {
                // This writes onto the binder shared through the map, so every holder sees the
                // error text of the last tag resolved for this template, including null when that
                // tag loaded normally.
                binder.setErrorInfo(styleInfo.getErrorInfo());
                return binder;
            }
        } else {
            return null;
        }
    }

    // bottom picks the bottom-section map instead of the native one. The cached map itself is
    // returned, so a caller's edits change what later callers get.
    public Map<String, StyleAttribute> getAttributes(String tagId, boolean bottom) {
        StyleInfo styleInfo = getStyles(tagId, false);
        if (null != styleInfo) {
            return bottom ? styleInfo.getNbAttributes() : styleInfo.getAttributes();
        } else {
            return null;
        }
    }

    // Joins the style id and the bottom style id with a dash, for example "s12-n3". Missing ids
    // are "", which gives keys such as "s12-".
    public String getCacheKey(String tagId) {
        StyleInfo info = getStyles(tagId, false);
        return null != info ? info.getStyleId() + "-" + info.getNbSid() : null;
    }

    /**
     * 图片轮播
     */
    public synchronized void setCarousel(String tagId, boolean carouselEnabled) {
        // Reads the cache directly, so nothing is loaded for an uncached tag and the call then
        // does nothing. It also does nothing when the native section failed to parse. It shares
        // the instance lock with loadStyles.
        StyleInfo styleInfo = styleCache.get(tagId);
        if (null != styleInfo && null != styleInfo.attributes) {
            StyleAttribute attribute = styleInfo.attributes.get("carousel");

            if (null != attribute) {
                attribute.carouselEnabled = carouselEnabled;
            }
        }
    }

    /**
     * 媒体宽度转换
     */
    public void setImgWidth(String tagId, int width) {

        // Only a width the config already set to a positive value is replaced, and only by a
        // positive one. The media width is stored as given, without the density scaling getInt
        // applied to the configured value: configured "300" with media width 720 ends as 720.
        // Errors, including a null attribute map, are logged and swallowed.
        try {
            Logger.i("StyleConfigResponse", "tagId : " + tagId + "get width from media : " + width);

            StyleInfo styleInfo = getStyles(tagId, false);

            if (styleInfo != null) {
                String templateId = styleInfo.getTemplateId();
                // Templates outside SUPPORTED_VERSIONS keep the configured width.
                if (!SUPPORTED_VERSIONS.contains(templateId)) {
                    return;
                }
                Logger.i("StyleConfigResponse", "get width from media, tig : " + templateId);

                StyleAttribute omAttributes = styleInfo.getAttributes().get("img");
                if (omAttributes != null  && omAttributes.width > 0  && width>0) {
                    omAttributes.width = width;
                }
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "setAttributesImgWidth error", e);
        }
    }

    // Builds one StyleAttribute per key of the bottom section. A null section, or any value that
    // is not a JSON object, makes the whole result null rather than skipping that entry. An empty
    // object gives an empty map. Errors in an entry, such as an icon without a numeric size and
    // radius, also give null.
    private Map<String, StyleAttribute> parseNbAttributes(JSONObject nbStyleInfoObject) {
        try {
            Map<String, StyleAttribute> attributes = new HashMap<>();
            if (null == nbStyleInfoObject) {
                return null;
            }
            Iterator<String> keys = nbStyleInfoObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                StyleAttribute attribute = new StyleAttribute();
                JSONObject keyObject = nbStyleInfoObject.optJSONObject(key);
                if (null == keyObject) {
                    return null;
                }
                parseAttribute(key, attribute, keyObject);
                attributes.put(key, attribute);
            }
            return attributes;
        } catch (Exception e) {
            Logger.d("StyleConfigResponse", "parseNbAttribute excption : " + e.getMessage());
            return null;
        }
    }

    // As with the bottom section, a non-object entry or any parse error returns null for the whole
    // section. A null section also ends in null, through the exception caught below. After the
    // keyed entries come template-specific margin changes and a synthetic "carousel" entry.
    private Map<String, StyleAttribute> parseNativeAttributes(JSONObject styleInfoObject, StyleInfo styleInfo, String tagId) {
        Map<String, StyleAttribute> attributes = new HashMap<>();
        try {
            Iterator<String> keys = styleInfoObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                StyleAttribute attribute = new StyleAttribute();
                JSONObject keyObject = styleInfoObject.optJSONObject(key);
                if (null == keyObject) {
                    Logger.d("StyleConfigResponse", "infoObject is null--->" + key);
                    return null;
                }
                parseAttribute(key, attribute, keyObject);
                // For these templates the cta left margin is forced to 12, replacing the
                // configured value. This 12 is not density-scaled.
                if ("cta".equals(key)) {
                    switch (styleInfo.getTemplateId()) {
                        case "1.4":
                        case "1.5":
                        case "1.8":
                        case "3.1":
                        case "3.3":
                        case "3.4":
                        case "3.5":
                            attribute.marginLeft = 12;
                            break;
                        default:
                            break;
                    }
                }
                // For templates 4.3 and 3.4, a zero adx right margin becomes 1, and a configured
                // non-zero margin is kept.
                if ("adx".equals(key)) {
                    switch (styleInfo.getTemplateId()) {
                        case "4.3":
                        case "3.4":
                            if (attribute.marginRight == 0) {
                                attribute.marginRight = 1;
                            }
                            break;
                        default:
                            break;
                    }
                }
                attributes.put(key, attribute);
            }
            // This is added after the loop, so it replaces any "carousel" key from the JSON. Its
            // only set field is carouselEnabled, taken from DspConfigManager for the caller's tag
            // id.
            StyleAttribute carouselAttribute = new StyleAttribute();
            carouselAttribute.carouselEnabled = DspConfigManager.getInstance().isCarousel(tagId);
            attributes.put("carousel", carouselAttribute);
            // Templates 1.2 and 1.6 give the icon the image's left margin, while 5.x templates
            // give the image the icon's.
            if ("1.2".equals(styleInfo.getTemplateId()) || "1.6".equals(styleInfo.getTemplateId())) {
                copyImgToIcon(attributes);
            }
            if (styleInfo.getTemplateId().startsWith("5.")) {
                copyIconToImg(attributes);
            }
            return attributes;
        } catch (Exception e) {
            Logger.d("StyleConfigResponse", "parserNativeAttribute exception = " + e.getMessage());
            return null;
        }
    }

    // Fills attribute from keyObject. Through the helpers below, missing strings become "",
    // missing numbers 0 and missing flags false. Integer dimensions go through getInt and are
    // therefore density-scaled; text sizes and timings are not.
    @SuppressWarnings("ConstantConditions")
    private void parseAttribute(String key, StyleAttribute attribute, JSONObject keyObject) {
        String distanceStr = keyObject.optString("distance");
        if(!TextUtils.isEmpty(distanceStr)) {
            // distance is read as top,bottom,left,right: "8,4,12,12" at density 1 gives top 8,
            // bottom 4, left 12, right 12. With fewer than four parts all four margins stay 0.
            String[] distances = distanceStr.split(",");
            if (distances.length >= 4) {
                attribute.marginTop = getInt(distances[0]);
                attribute.marginBottom = getInt(distances[1]);
                attribute.marginLeft = getInt(distances[2]);
                attribute.marginRight = getInt(distances[3]);
            }
        }
        // For icons, size is a dimension scaled by getInt. For every other key it is a text size
        // kept as written.
        attribute.size = "icon".equals(key) ? getInt(keyObject.optString("size")) : getTextSize(keyObject.optString("size"));
        attribute.width = getInt(keyObject.optString("width"));
        attribute.color = keyObject.optString("color");
        attribute.bold = getBoolean(keyObject.optString("bold"));
        attribute.interaction = getBoolean(keyObject.optString("interaction"));
        attribute.ratio = getFloat(keyObject.optString("ratio"));
        attribute.strategy = keyObject.optString("strategy");
        float radius;
        // For icons, size and radius must both be numeric: Float.parseFloat throws on "", and that
        // aborts the whole section's parse. The radius is tripled, divided by the configured size,
        // then applied to the scaled size. At density 1, size "40" with radius "5" gives 15/40 =
        // 0.375 and radius 15. Radius "10" gives 0.75, which is capped to 20.
        if ("icon".equals(key)) {
            float iconSize = Float.parseFloat(keyObject.optString("size"));
            float radiusRatio = Float.parseFloat(keyObject.optString("radius")) * 3 / iconSize;
            // the icon radius is capped at half of the icon size
            radius = radiusRatio > 0.5 ? (float) (attribute.size * 0.5) : attribute.size * radiusRatio;
        } else {
            radius = getRadius(keyObject.optString("radius"));
        }
        attribute.radius = radius;
        String paddingsStr = keyObject.optString("padding");
        // padding uses the same top,bottom,left,right order as distance, and also needs at least
        // four parts.
        if(!TextUtils.isEmpty(paddingsStr)) {
            String[] paddings = paddingsStr.split(",");
            if (paddings.length >= 4) {
                attribute.paddingTop = getInt(paddings[0]);
                attribute.paddingBottom = getInt(paddings[1]);
                attribute.paddingLeft = getInt(paddings[2]);
                attribute.paddingRight = getInt(paddings[3]);
            }
        }
        attribute.fontColor = keyObject.optString("fontColor");
        String btnSizeStr = keyObject.optString("btnSize");
        // btnSize is width,height, and both pass through getInt.
        if(!TextUtils.isEmpty(btnSizeStr)){
            String[] btnSize = btnSizeStr.split(",");
            if(btnSize.length >= 2){
                attribute.btnWidth = getInt(btnSize[0]);
                attribute.btnHeight = getInt(btnSize[1]);
            }
        }
        attribute.btnColor = keyObject.optString("btnColor");
        attribute.btnTransparent = getTransparent(keyObject.optString("btnTransparent"));
        attribute.transparent = getTransparent(keyObject.optString("transparent"));
        // getInt scales first and the result is then tripled. At density 1, "4" gives 12, and "1"
        // skips scaling and gives 3.
        attribute.borderRadius = getInt(keyObject.optString("borderRadius")) * 3;
        int borderThickness = getInt(keyObject.optString("borderThickness"));
        // Thickness is scaled twice: once by density inside getInt and again by dpToPx.
        attribute.borderThickness = DisplayUtils.dpToPx(AppContext.getContext(), borderThickness);
        attribute.borderColor = keyObject.optString("borderColor");
        attribute.toColor = keyObject.optString("toColor");
        attribute.start = getLong(keyObject.optString("start"));
        attribute.duration = getLong(keyObject.optString("duration"));

        attribute.darkColor = keyObject.optString("darkColor");
        attribute.darkFontColor = keyObject.optString("darkFontColor");
        attribute.darkBtnColor = keyObject.optString("darkBtnColor");
        attribute.darkBorderColor = keyObject.optString("darkBorderColor");
        attribute.darkTransparent = keyObject.optString("darkTransparent");

        attribute.text = keyObject.optString("text");
        attribute.intlTags = getBoolean(keyObject.optString("intltags"));
        attribute.wordToColor = keyObject.optString("wordToColor");
        attribute.wordStart = getLong(keyObject.optString("wordStart"));
        attribute.wordDuration = getLong(keyObject.optString("wordDuration"));
        attribute.lineSpace = getInt(keyObject.optString("lineSpace"));
        // optInt gives 0 for a missing key, and these two values are not density-scaled.
        attribute.fontWeight = keyObject.optInt("fontWeight");
        attribute.location = keyObject.optInt("location");

    }

    // Parses a float such as "0.5". Blank or non-numeric input gives 0, and the failure is logged.
    private float getTransparent(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.valueOf(value.trim());
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "getFloatTransparent exception", e);
        }
        return 0;
    }

    // Values of 1 or less, including 0 and negatives, come back unscaled. Larger ones are
    // multiplied by density and truncated. With a display density of 2.75, density is 1, so "2"
    // stays 2. Blank or non-numeric input gives 0.
    private int getInt(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                int result = Integer.valueOf(value.trim());
                if(result <= 1 ) return result;
                return (int)(result * density);
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "getInt exception", e);
        }
        return 0;
    }

    // Unlike getInt there is no small-value exception. The value is tripled and then scaled by
    // density, so "1" with a display density of 2.75 becomes 3. Blank or non-numeric input gives 0.
    private int getRadius(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return (int)(Integer.valueOf(value.trim())*3*density);
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "getFloatradius exception", e);
        }
        return 0;
    }

    // Parses the same way as getTransparent. It is used for ratio, so a missing ratio reads as 0.
    private float getFloat(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.valueOf(value.trim());
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "getFloat exception", e);
        }
        return 0;
    }

    // Parses start, duration and word timings as plain longs with no density scaling. Blank or bad
    // input gives 0.
    private long getLong(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Long.valueOf(value.trim());
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "getLong exception", e);
        }
        return 0;
    }

    // Plain integer with no density scaling, so "14" stays 14 on any display. Blank or non-integer
    // input such as "14.5" gives 0.
    private int getTextSize(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.valueOf(value.trim());
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "getTextSize exception", e);
        }
        return 0;
    }

    // Accepts "1" and "0", and also true/false in any letter case. Anything else, such as "yes",
    // is false. The "0"/"1" checks compare the untrimmed string, so " 1" falls through to
    // parseBoolean and gives false.
    private boolean getBoolean(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                if (value.equals("0")) {
                    return false;
                } else if (value.equals("1")) {
                    return true;
                } else {
                    return Boolean.parseBoolean(value.trim());
                }
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "getBoolean exception", e);
        }
        return false;
    }

    // Accepts the section either as a nested object or as a string that itself holds JSON, so
    // {"styleInfo":{...}} and {"styleInfo":"{...}"} both work. Unparseable outer JSON, including
    // the "" the stores return for an unknown tag, gives null and logs the error.
    private JSONObject parseStyleJson(String json, String key) {
        JSONObject jsonObject = null;

        try {
            JSONObject object = new JSONObject(json);

            jsonObject = object.optJSONObject(key);
            if (null == jsonObject) {
                String styleInfo = object.optString(key);
                if (!TextUtils.isEmpty(styleInfo)) {
                    jsonObject = new JSONObject(styleInfo);
                }
            }
        } catch (Exception e) {
            Logger.d("StyleConfigResponse", "parseStyleStringToJson exception : " + e.getMessage());
        }

        return jsonObject;
    }

    // Copies nbsid and nbtid from the whole JSON string, and a missing key sets the field to "".
    // Empty input leaves info untouched.
    private void parseBottomPocket(String styleInfo, StyleInfo info) {
        if (!TextUtils.isEmpty(styleInfo)) {
            try {
                JSONObject bottomPocketData = new JSONObject(styleInfo);
                info.setNbSid(bottomPocketData.optString("nbsid"));
                info.setNbTid(bottomPocketData.optString("nbtid"));
            } catch (Exception e) {
                Logger.d("StyleConfigResponse", "bottomPocketData exception : " + e.getMessage());
            }
        }
    }

    // Uses the same view ids as most of the binders built explicitly in initBinders; only the
    // layout id differs.
    private NativeViewBinder buildDefaultBinder(int id) {
        return new NativeViewBinder.Builder(id).parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();
    }

    // Registers one binder per template id. Each binder is created once and reused, so getBinder
    // returns the same instance for a template on every call. A template id with no entry here
    // makes getBinder fall back to layout -1.
    private void initBinders() {

        binders = new HashMap<>();

        NativeViewBinder binder = new NativeViewBinder.Builder(R.layout.style_2_1_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();
        NativeViewBinder binder2_2 = new NativeViewBinder.Builder(R.layout.style_2_2_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();

        NativeViewBinder binder1_3 = new NativeViewBinder.Builder(R.layout.style_1_3_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();

        NativeViewBinder binder1_1 = new NativeViewBinder.Builder(R.layout.style_1_1_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();

        NativeViewBinder binder1_5 = new NativeViewBinder.Builder(R.layout.style_1_5_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .dislikeAdContainerId(R.id.adx_container).ydAdContainer(R.id.yd_container)
                .build();

        // Unlike the other binders, this one sets no summary view id.
        NativeViewBinder binder1_4 = new NativeViewBinder.Builder(R.layout.style_1_4_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).mediaId(R.id.mv_media).iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();

        NativeViewBinder binder3_2 = new NativeViewBinder.Builder(R.layout.style_3_2_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();

        NativeViewBinder binder3_1 = new NativeViewBinder.Builder(R.layout.style_3_1_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title).summaryId(R.id.tv_body).mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon).callToActionId(R.id.bt_cta).dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container).yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container).dislikeAdContainerId(R.id.adx_container)
                .ydAdContainer(R.id.yd_container)
                .build();

        binders.put("2.1", binder);
        binders.put("2.2", binder2_2);
        binders.put("1.3", binder1_3);
        binders.put("1.1", binder1_1);
        binders.put("1.5", binder1_5);
        binders.put("1.4", binder1_4);
        binders.put("3.2", binder3_2);
        binders.put("3.1", binder3_1);


        // The remaining templates use buildDefaultBinder and differ only in layout.
        binders.put("1.2", buildDefaultBinder(R.layout.style_1_2_native_ad_layout));
        binders.put("1.6", buildDefaultBinder(R.layout.style_1_6_native_ad_layout));
        binders.put("1.7", buildDefaultBinder(R.layout.style_1_7_native_ad_layout));
        binders.put("1.8", buildDefaultBinder(R.layout.style_1_8_native_ad_layout));
        binders.put("1.9", buildDefaultBinder(R.layout.style_1_9_native_ad_layout));
        binders.put("1.10", buildDefaultBinder(R.layout.style_1_10_native_ad_layout));
        binders.put("1.11", buildDefaultBinder(R.layout.style_1_11_native_ad_layout));
        binders.put("1.12", buildDefaultBinder(R.layout.style_1_12_native_ad_layout));
        binders.put("1.13", buildDefaultBinder(R.layout.style_1_13_native_ad_layout));
        binders.put("4.1", buildDefaultBinder(R.layout.style_4_1_native_ad_layout));
        binders.put("4.2", buildDefaultBinder(R.layout.style_4_2_native_ad_layout));
        binders.put("4.3", buildDefaultBinder(R.layout.style_4_3_native_ad_layout));
        binders.put("5.1", buildDefaultBinder(R.layout.style_5_1_native_ad_layout));
        binders.put("5.2", buildDefaultBinder(R.layout.style_5_2_native_ad_layout));
        binders.put("2.3", buildDefaultBinder(R.layout.style_2_3_native_ad_layout));
        binders.put("2.4", buildDefaultBinder(R.layout.style_2_4_native_ad_layout));
        binders.put("6.1", buildDefaultBinder(R.layout.style_6_1_native_ad_layout));
        binders.put("7.1", buildDefaultBinder(R.layout.style_7_1_native_ad_layout));
        binders.put("3.3", buildDefaultBinder(R.layout.style_3_3_native_ad_layout));
        binders.put("3.4", buildDefaultBinder(R.layout.style_3_4_native_ad_layout));
        binders.put("8.1", buildDefaultBinder(R.layout.style_8_1_native_ad_layout));
        binders.put("3.5", buildDefaultBinder(R.layout.style_3_5_native_ad_layout));
    }

    /**
     * 将img的marginLeft属性复制给icon
     */
    private void copyImgToIcon(Map<String, StyleAttribute> attributes) {
        // Does nothing unless both the icon and the img entries exist.
        try {
            StyleAttribute iconAttribute = attributes.get("icon");
            StyleAttribute imgAttribute = attributes.get("img");

            if (null != iconAttribute && null != imgAttribute) {
                iconAttribute.marginLeft = imgAttribute.marginLeft;
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "changeIconAttribute error", e);
        }
    }

    // The reverse of copyImgToIcon, used for 5.x templates. It too does nothing unless both
    // entries exist.
    private void copyIconToImg(Map<String, StyleAttribute> attributes) {
        try {
            StyleAttribute iconAttribute = attributes.get("icon");
            StyleAttribute imgAttribute = attributes.get("img");

            if (null != iconAttribute && null != imgAttribute) {
                imgAttribute.marginLeft = iconAttribute.marginLeft;
            }
        } catch (Exception e) {
            Logger.e("StyleConfigResponse", "changeIconAttribute error", e);
        }
    }

    // The result is discarded, and callers read it later through getStyles. An empty json makes
    // the loader fall back to the cache store and then the local store, and a disabled tag ignores
    // json in favour of the local store.
    public void fetchStyles(String tagId, String json) {
        // The JSON given here replaces a cached entry for this tagId.
        loadStyles(tagId, false, true, json);
    }

    // Mutable holder whose public fields are filled by parseAttribute. Dimensions are
    // density-scaled where parseAttribute used getInt or getRadius, and colors and texts are the
    // raw strings from the JSON.
    public static class StyleAttribute {
        public int marginTop, marginBottom, marginLeft, marginRight;
        public int size;
        public int width;
        public String color;
        public boolean bold;
        public boolean interaction;
        public float ratio;
        public String strategy;
        public float radius;
        public int paddingTop, paddingBottom, paddingLeft, paddingRight;
        public String fontColor;
        public int btnWidth , btnHeight;
        public String btnColor;
        public float btnTransparent;
        public float transparent;
        public int borderRadius;
        public int borderThickness;
        public String borderColor;
        public String toColor;
        public long start;
        public long duration;
        public String darkColor, darkFontColor, darkBtnColor, darkBorderColor, darkTransparent;
        public boolean carouselEnabled;

        public String text;
        public int lineSpace;
        public String wordToColor;
        public long wordStart, wordDuration;
        public boolean intlTags;
        public int fontWeight;
        public int location;

        /**
         * Prints fields up to darkTransparent only; transparent, carouselEnabled, text and the
         * word, line, weight and location fields are left out.
         */
        @Override
        public String toString() {
            return "Attribute{" +
                    "marginTop=" + marginTop +
                    ", marginBottom=" + marginBottom +
                    ", marginLeft=" + marginLeft +
                    ", marginRight=" + marginRight +
                    ", size=" + size +
                    ", width=" + width +
                    ", color='" + color + '\'' +
                    ", bold=" + bold +
                    ", interaction=" + interaction +
                    ", ratio=" + ratio +
                    ", strategy='" + strategy + '\'' +
                    ", radius=" + radius +
                    ", paddingTop=" + paddingTop +
                    ", paddingBottom=" + paddingBottom +
                    ", paddingLeft=" + paddingLeft +
                    ", paddingRight=" + paddingRight +
                    ", fontColor='" + fontColor + '\'' +
                    ", btnWidth=" + btnWidth +
                    ", btnHeight=" + btnHeight +
                    ", btnColor='" + btnColor + '\'' +
                    ", btnTransparent='" + btnTransparent + '\'' +
                    ", borderRadius=" + borderRadius +
                    ", borderThickness=" + borderThickness +
                    ", borderColor='" + borderColor + '\'' +
                    ", toColor='" + toColor + '\'' +
                    ", start=" + start +
                    ", duration=" + duration +
                    ", darkColor='" + darkColor + '\'' +
                    ", darkFontColor='" + darkFontColor + '\'' +
                    ", darkBtnColor='" + darkBtnColor + '\'' +
                    ", darkBorderColor='" + darkBorderColor + '\'' +
                    ", darkTransparent='" + darkTransparent + '\'' +
                    '}';
        }

    }

    /**
     * style info include attributes
     * 包括原生样式和底标样式
     ***/
    public class StyleInfo {

        private String tagId;
        private String templateId;
        private String styleId;
        private String nbTid;
        private String nbSid;
        /**
         * Set by StyleLoader when the JSON came from the local store, and null otherwise.
         * getBinder copies it onto the binder.
         */
        private String errorInfo;
        /**
         * Native-section attributes, null when both the primary and the local parse failed.
         */
        private Map<String, StyleAttribute> attributes;
        /**
         * Bottom-section attributes, with the same null rule as the native ones.
         */
        private Map<String, StyleAttribute> nbAttributes;

        public String getErrorInfo() {
            return errorInfo;
        }

        public String getStyleId() {
            return styleId;
        }

        public Map<String, StyleAttribute> getAttributes() {
            return attributes;
        }

        public String getNbTid() {
            return nbTid;
        }

        public String getNbSid() {
            return nbSid;
        }

        public Map<String, StyleAttribute> getNbAttributes() {
            return nbAttributes;
        }

        public void setNbSid(String nbSid) {
            this.nbSid = nbSid;
        }

        public void setTemplateId(String templateId) {
            this.templateId = templateId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        public void setNbTid(String nbTid) {
            this.nbTid = nbTid;
        }

        public void setNbAttributes(Map<String, StyleAttribute> nbAttributes) {
            this.nbAttributes = nbAttributes;
        }

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public void setAttributes(Map<String, StyleAttribute> attributes) {
            this.attributes = attributes;
        }

        public String getTemplateId() {
            return templateId;
        }

        @Override
        public String toString() {
            return "Styles{" +
                    "tagid='" + tagId + '\'' +
                    ", templateid='" + templateId + '\'' +
                    ", styleId='" + styleId + '\'' +
                    ", attribute=" + attributes +
                    '}';
        }
    }

    // This inner class shares its simple name with the package-level StyleLoader class and shadows
    // it inside StyleConfig. That is why the stores and isStyleDisabled are reached through the
    // fully qualified name.
    private class StyleLoader {
        private String json;
        private boolean local;
        private StyleInfo styleInfo;
        private String tagId;

        public StyleLoader(String tagId, boolean local, StyleInfo styleInfo, String json) {
            this.tagId = tagId;
            this.local = local;
            this.styleInfo = styleInfo;
            this.json = json;
        }

        /**
         * Picks the JSON source and leaves it in json. The checks run in this order: the local
         * flag, a disabled tag, the supplied json, the cache store, then the local store. Returns
         * true only when the chosen source is empty, and each fallback to the local store records
         * its reason in errorInfo.
         */
        boolean resolve() {
            if (local) {
                json = com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader.localStore.getString(tagId, "");
                if (TextUtils.isEmpty(json)) {
                    return true;
                }
                styleInfo.setErrorInfo("parse error, use local config");
            } else if (com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader.isStyleDisabled(tagId)) {
                json = com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader.localStore.getString(tagId, "");
                if (TextUtils.isEmpty(json)) {
                    return true;
                }
                styleInfo.setErrorInfo("tagid disable, use local config");
                local = true;
            } else if (TextUtils.isEmpty(json)) {
                // The assignment inside the condition keeps whatever the store returned in json. A
                // non-empty cache store string is therefore used with no errorInfo set.
                if (TextUtils.isEmpty(json = com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader.cacheStore.getString(tagId, ""))) {
                    if (TextUtils.isEmpty(json = com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader.localStore.getString(tagId, ""))) {
                        return true;
                    }
                    styleInfo.setErrorInfo("config null, use local config");
                    local = true;
                }
            }

            return false;
        }
    }
}
