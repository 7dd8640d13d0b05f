/*
 * Turns per-tag JSON style configuration for native ad templates into cached Styles objects, and
 * hands out the NativeViewBinder layout that matches each template id. Every public lookup goes
 * through the synchronized four-argument getStyles. On a cache miss or a forced update, that
 * method lets PosList pick a config string from the caller's argument, StyleConfigRequest's cache
 * store or its local store, then parses each styleInfo entry into an Attribute. Pixel-like numbers
 * are scaled by mRatio, which the constructor derives once from screen density, and a parse
 * failure retries once from the local store. The singleton shares two maps with all callers:
 * mViewBinders, filled once in the constructor, and sStyleMap, the parse cache.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;

import com.xiaomi.miglobaladsdk.internal.util.DisplayUtils;

public class StyleConfigResponse {

    /**
     * Log tag for every error this class writes through Logger.e.
     */
    private static final String TAG = "StyleConfigResponse";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to an
     * instance that is only partly constructed.
     */
    private static volatile StyleConfigResponse sInstance;

    /**
     * The default of 1.0 is always overwritten in the constructor with density / 2.75, before any
     * parse can read it.
     */
    private float mRatio = 1.0f;
    /**
     * Maps a template id string to its binder. initViewBinder fills it once in the constructor,
     * and afterwards it is only read, in getTemplateId.
     */
    private Map<String, NativeViewBinder> mViewBinders;
    /**
     * Parse cache keyed by the tagid field read from the JSON. It is read and written only inside
     * the synchronized getStyles.
     */
    private volatile Map<String, Styles> sStyleMap = new ConcurrentHashMap<>();


    // json的key的值
    private static final String KEY_STYLEINFO = "styleInfo";
    private static final String KEY_INTLTAGS = "intltags";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TAGID = "tagid";
    private static final String KEY_TEMPLATEID = "tid";
    private static final String KEY_SID = "sid";
    // margin由上、下、左、右，顺序优先写入
    private static final String KEY_DISTANCE = "distance";
    /**
     * For the "icon" element the size is scaled by mRatio through getInt. Every other element
     * keeps the raw number through getSize.
     */
    private static final String KEY_SIZE = "size";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_COLOR = "color";
    private static final String KEY_BOLD = "bold";
    private static final String KEY_INTERACTION = "interaction";
    private static final String KEY_RATIO = "ratio";
    private static final String KEY_STRATEGY = "strategy";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_PADDING = "padding";
    private static final String KEY_FONTCOLOR = "fontColor";
    private static final String KEY_BTNSIZE = "btnSize";
    private static final String KEY_BTNCOLOR = "btnColor";
    private static final String KEY_BTNTRANSPARENT = "btnTransparent";
    private static final String KEY_TRANSPARENT = "transparent";
    /**
     * The parsed borderRadius is multiplied by 3 after mRatio scaling. radius uses the same factor
     * of 3 through getFloatradius and in the icon ratio.
     */
    private static final String KEY_BORDERRADIUS = "borderRadius";
    private static final String KEY_BORDERTHICKNESS = "borderThickness";
    private static final String KEY_BORDERCOLOR = "borderColor";
    private static final String KEY_TOCOLOR = "toColor";
    private static final String KEY_START = "start";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_DARKCOLOR = "darkColor";
    private static final String KEY_DARKFONTCOLOR = "darkFontColor";
    private static final String KEY_DARKBTNCOLOR = "darkBtnColor";
    private static final String KEY_DARKBORDERCOLOR = "darkBorderColor";
    private static final String KEY_DARKTRANSPARENT = "darkTransparent";

    // 多个属性的字段分割符
    private static final String CHAR_SPLIT = ",";

    // 模板ID
    private static final String TEMPLATE_ID_1_1 = "1.1";
    private static final String TEMPLATE_ID_1_2 = "1.2";
    private static final String TEMPLATE_ID_1_3 = "1.3";
    private static final String TEMPLATE_ID_1_4 = "1.4";
    private static final String TEMPLATE_ID_1_5 = "1.5";
    private static final String TEMPLATE_ID_1_6 = "1.6";
    private static final String TEMPLATE_ID_1_7 = "1.7";
    private static final String TEMPLATE_ID_1_8 = "1.8";
    private static final String TEMPLATE_ID_1_9 = "1.9";
    private static final String TEMPLATE_ID_1_10 = "1.10";
    private static final String TEMPLATE_ID_1_11 = "1.11";
    private static final String TEMPLATE_ID_1_12 = "1.12";
    private static final String TEMPLATE_ID_1_13 = "1.13";


    /**
     * Only a few ids get special handling in getStyles. For 1.4, 1.5, 1.8 and 3.1 the cta left
     * margin is zeroed. For 1.2 and 1.6 the icon copies the img left margin. For any id starting
     * with "5." the img copies the icon left margin.
     */
    private static final String TEMPLATE_ID_2_1 = "2.1";
    private static final String TEMPLATE_ID_2_2 = "2.2";
    private static final String TEMPLATE_ID_3_1 = "3.1";
    private static final String TEMPLATE_ID_3_2 = "3.2";
    private static final String TEMPLATE_ID_4_1 = "4.1";
    private static final String TEMPLATE_ID_4_2 = "4.2";
    private static final String TEMPLATE_ID_4_3 = "4.3";
    private static final String TEMPLATE_ID_5_1 = "5.1";
    private static final String TEMPLATE_ID_5_2 = "5.2";


    /**
     * Builds the binder table first, then sets mRatio. AppContext.getContext() must already return
     * a context, because its resources are read here. With a density of 2.75 the ratio is 1.0, and
     * with 2.0 it is about 0.727.
     */
    private StyleConfigResponse() {
        initViewBinder();
        mRatio = (float) (AppContext.getContext().getResources().getDisplayMetrics().density / 2.75);
    }

    /**
     * Lazy double-checked singleton. The outer null check skips locking once the instance exists,
     * and the inner check stops two racing threads from both constructing it.
     */
    public static StyleConfigResponse getInstance() {
        if (sInstance == null) {
            synchronized(StyleConfigResponse.class) {
                if (sInstance == null) {
                    sInstance = new StyleConfigResponse();
                }
            }
        }
        return sInstance;
    }

    /**
     * jsonStr is parsed even when styles are cached for tagid, and replaces them.
     */
    public void forceUpdateStyles(String tagid, String jsonStr) {
        // isUseLocalConfig is false, so jsonStr passes through PosList. If the tag is disabled,
        // jsonStr is ignored and the local store is read. If jsonStr is empty, the cache store and
        // then the local store are tried.
        getStyles(tagid, false, true, jsonStr);
    }

    /**
     * Returns the same map object that the cached Styles holds, so a caller that edits it changes
     * what later callers see. Returns null when no config can be found or parsed for the tag.
     */
    public Map<String, Attribute> getAttributes(String tagId) {
        Styles styles = getStyles(tagId, false);
        if (styles != null) {
            return styles.getAttribute();
        }
        return null;
    }

    /**
     * Returns the "sid" value as parsed. optString makes this an empty string when the JSON has no
     * sid key.
     */
    public String getStyleId(String tagId) {
        Styles styles = getStyles(tagId, false);
        if (styles != null) {
            return styles.getStyleId();
        }
        return null;
    }

    /**
     * Returns the binder for the parsed template id, not the id itself. An unknown id gets a new
     * binder built with layout id -1 and no error info. A known id gets the shared binder from
     * mViewBinders, whose error info is overwritten on each call.
     */
    public NativeViewBinder getTemplateId(String tagId) {
        Styles styles = getStyles(tagId, false);
        if (styles != null) {
            NativeViewBinder nativeViewBinder = mViewBinders.get(styles.getTemplateId());
            if (nativeViewBinder == null) {
                return new NativeViewBinder.Builder(-1).build();
            } else {
                // The binder is shared by every tag that uses the same template, so this error
                // info is the one from the most recent call.
                nativeViewBinder.setErrorInfo(styles.getErrorInfo());
                return nativeViewBinder;
            }
        }
        return null;
    }

    /**
     * Plain lookup: no forced update and no supplied config string, so PosList chooses the source.
     */
    private Styles getStyles(String tagId, boolean isUseLocalConfig) {
        return getStyles(tagId, isUseLocalConfig, false, null);
    }

    /**
     * Parsed styles are cached per tag, and only a cache miss or a forced update reads and parses a
     * config string. A parse failure, or a style entry that is not an object, retries once with
     * local config. That retry passes isUseLocalConfig as true, so it cannot recurse again.
     * Recursion under this synchronized method is allowed because the lock is reentrant.
     */
    private synchronized Styles getStyles(String tagId, boolean isUseLocalConfig, boolean isNeedForceUpdate, String posList) {

        // A cached entry is returned as-is unless a forced update is requested. A forced update
        // always parses again, even on a cache hit.
        Styles styles = sStyleMap.get(tagId);
        if (styles == null || isNeedForceUpdate) {
            try {
                styles = new Styles();
                // PosList decides which store supplies the JSON. It may switch to local config
                // itself, and it returns invalid when the chosen source is empty.
                PosList posListObj = new PosList(tagId, isUseLocalConfig, styles, posList);
                if (posListObj.isInvalidPosList()) {
                    return null;
                }
                // Takes PosList's decision, so that a config PosList already took from the local
                // store does not trigger another local retry below.
                isUseLocalConfig = posListObj.mIsUseLocalConfig;
                String posListString = posListObj.mPosListString;

                // A string that is not valid JSON throws a JSONException here. The catch below
                // turns it into one retry from the local store.
                JSONObject jsonObject = new JSONObject(posListString);
                // This tagid, not the tagId argument, becomes the cache key. A later lookup by
                // tagId hits the cache only when the two match.
                String tagid = jsonObject.optString(KEY_TAGID);
                styles.setTagId(tagid);
                styles.setTemplateId(jsonObject.optString(KEY_TEMPLATEID));
                styles.setStyleId((jsonObject.optString(KEY_SID)));

                JSONObject styleInfos = jsonObject.optJSONObject(KEY_STYLEINFO);

                // styleInfo may arrive as an object or as a string holding JSON. When the key is
                // missing, optString gives an empty string, the JSONObject constructor throws, and
                // the catch below handles it.
                if (styleInfos == null) {
                    styleInfos = new JSONObject(jsonObject.optString(KEY_STYLEINFO));
                }

                // A new map is built on every parse, so a forced update replaces the whole
                // attribute set instead of merging into the old one.
                Map<String, Attribute> attributeMap = new HashMap<>();
                Iterator<String> iterator = styleInfos.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Attribute attribute = new Attribute();
                    // An entry under styleInfo that is not a JSON object aborts the parse. Without
                    // local config it retries once from the local store. With local config it logs
                    // and returns null.
                    JSONObject infoObject = styleInfos.optJSONObject(key);
                    if (infoObject == null) {
                        if (!isUseLocalConfig) {
                            // This retry passes isNeedForceUpdate as false. If the tag is already
                            // cached, it returns the cached entry instead of reading the local
                            // store.
                            return getStyles(tagId, true);
                        } else {
                            com.xiaomi.utils.Logger.e(TAG, "infoObject is null--->" + key);
                            return null;
                        }
                    }

                    // Four comma-separated values in the order top, bottom, left, right, each
                    // scaled by getInt. "8,8,12,12" with mRatio 1.0 gives margins of 8, 8, 12 and
                    // 12. Fewer than four parts leaves all four margins at 0.
                    String distance = infoObject.optString(KEY_DISTANCE);
                    if (!TextUtils.isEmpty(distance)) {
                        String[] split = distance.split(CHAR_SPLIT);
                        if (split.length >= 4) {
                            attribute.marginTop = getInt(split[0]);
                            attribute.marginBottom = getInt(split[1]);
                            attribute.marginLeft = getInt(split[2]);
                            attribute.marginRight = getInt(split[3]);
                        }
                    }

                    // Only the icon size is density-scaled. Text and other sizes stay unscaled, so
                    // "14" stays 14 whatever the density.
                    if ("icon".equals(key)) {
                        attribute.size = getInt(infoObject.optString(KEY_SIZE));
                    } else {
                        attribute.size = getSize(infoObject.optString(KEY_SIZE));
                    }

                    // Width goes through getInt, so with mRatio 0.727, "100" becomes 72.
                    attribute.width = getInt(infoObject.optString(KEY_WIDTH));
                    attribute.color = infoObject.optString(KEY_COLOR);
                    // Both flags accept "0", "1" or a boolean word. Anything else, or a missing
                    // value, gives false.
                    attribute.bold = getBoolean(infoObject.optString(KEY_BOLD));
                    attribute.interaction = getBoolean(infoObject.optString(KEY_INTERACTION));
                    // The ratio is parsed as a plain float and is not density-scaled. A missing
                    // value gives 0.
                    attribute.ratio = getFloat(infoObject.optString(KEY_RATIO));
                    attribute.strategy = infoObject.optString(KEY_STRATEGY);

                    //icon的圆角半径按半径与尺寸的比例计算，比例最大为0.5
                    if ("icon".equals(key)) {
                        // A missing or non-numeric size or radius makes Float.parseFloat throw,
                        // which sends the whole tag to the catch. For example, size "40" and
                        // radius "5" give 15 / 40 = 0.375, so the radius is 0.375 × scaled size,
                        // which is 15 at mRatio 1.0. Radius "10" gives 0.75, which is capped at
                        // 0.5, giving 20.
                        float radiusA = Float.parseFloat(infoObject.optString(KEY_SIZE));
                        float radiusB = 3*Float.parseFloat(infoObject.optString(KEY_RADIUS));
                        float radiusMax = (radiusB / radiusA);
                        if (radiusMax > 0.5) {
                            radiusMax = (float) 0.5;
                            attribute.radius = (float) (radiusMax * attribute.size);
                        } else {
                            attribute.radius = radiusMax * attribute.size;
                        }
                    } else {
                        // Elements other than icon take an absolute radius, 3 × value × mRatio,
                        // truncated to an int.
                        attribute.radius = getFloatradius(infoObject.optString(KEY_RADIUS));
                    }

                    // Same top, bottom, left, right order and four-part rule as distance.
                    String padding = infoObject.optString(KEY_PADDING);
                    if (!TextUtils.isEmpty(padding)) {
                        String[] split = padding.split(CHAR_SPLIT);
                        if (split.length >= 4) {
                            attribute.paddingTop = getInt(split[0]);
                            attribute.paddingBottom = getInt(split[1]);
                            attribute.paddingLeft = getInt(split[2]);
                            attribute.paddingRight = getInt(split[3]);
                        }
                    }

                    attribute.fontColor = infoObject.optString(KEY_FONTCOLOR);

                    // Two comma-separated values, width then height, both scaled by getInt. A
                    // single value leaves both at 0.
                    String btnSize = infoObject.optString(KEY_BTNSIZE);
                    if (!TextUtils.isEmpty(btnSize)) {
                        String[] split = btnSize.split(CHAR_SPLIT);
                        if (split.length >= 2) {
                            attribute.btnWidth = getInt(split[0]);
                            attribute.btnHeight = getInt(split[1]);
                        }
                    }
                    attribute.btnColor = infoObject.optString(KEY_BTNCOLOR);
                    // Both transparency values are raw floats that default to 0 when missing or
                    // invalid. darkTransparent, by contrast, is kept as a string.
                    attribute.btnTransparent = getFloatTransparent(infoObject.optString(KEY_BTNTRANSPARENT));
                    attribute.transparent = getFloatTransparent(infoObject.optString(KEY_TRANSPARENT));
                    // getInt already applies mRatio, so "4" at mRatio 1.0 gives 12.
                    attribute.borderRadius = 3*getInt(infoObject.optString(KEY_BORDERRADIUS));
                    // The value is first scaled by mRatio in getInt, then passed through
                    // DisplayUtils.dpToPx with the app context.
                    attribute.borderThickness = DisplayUtils.dpToPx(AppContext.getContext(), getInt(infoObject.optString(KEY_BORDERTHICKNESS)));
                    attribute.borderColor = infoObject.optString(KEY_BORDERCOLOR);
                    attribute.toColor = infoObject.optString(KEY_TOCOLOR);
                    // Animation start and duration are parsed as longs, with no density scaling. A
                    // missing or invalid value gives 0.
                    attribute.start = getLong(infoObject.optString(KEY_START));
                    attribute.duration = getLong(infoObject.optString(KEY_DURATION));
                    // Dark-mode values are stored as the raw strings, with no parsing or
                    // validation.
                    attribute.darkColor = infoObject.optString(KEY_DARKCOLOR);
                    attribute.darkFontColor = infoObject.optString(KEY_DARKFONTCOLOR);
                    attribute.darkBtnColor = infoObject.optString(KEY_DARKBTNCOLOR);
                    attribute.darkBorderColor = infoObject.optString(KEY_DARKBORDERCOLOR);
                    attribute.darkTransparent = infoObject.optString(KEY_DARKTRANSPARENT);
                    attribute.textTypes = infoObject.optString(KEY_TEXT);
                    attribute.isIntlTags = getBoolean(infoObject.optString(KEY_INTLTAGS));

                    // For these four templates the cta left margin is forced to 0, whatever the
                    // distance value said.
                    if ("cta".equals(key)) {
                        switch (styles.getTemplateId()) {
                            case TEMPLATE_ID_1_4:
                            case TEMPLATE_ID_1_5:
                            case TEMPLATE_ID_1_8:
                            case TEMPLATE_ID_3_1:
                                attribute.marginLeft = 0;
                                break;
                        }
                    }

                    attributeMap.put(key, attribute);
                }

                // These alignment passes run after the loop, so the icon and img attributes both
                // exist whatever their key order in the JSON.
                if (TEMPLATE_ID_1_2.equals(styles.getTemplateId()) || TEMPLATE_ID_1_6.equals(styles.getTemplateId())) {
                    changeIconAttribute(attributeMap);
                }
                if (styles.getTemplateId().startsWith("5.")) {
                    changeImaAttribute(attributeMap);
                }

                styles.setAttribute(attributeMap);
                // Only a parse that completes is cached. An early return or an exception leaves
                // any previous entry for this key in place.
                sStyleMap.put(tagid, styles);

            } catch (Exception e) {
                com.xiaomi.utils.Logger.e(TAG, "", e);
                if (!isUseLocalConfig) {
                    return getStyles(tagId, true);
                }
            }
        }

        return styles;
    }

    /**
     * Parses a trimmed integer. Values of 1 or less, including negatives, are returned unchanged,
     * and larger values are scaled by mRatio and truncated. "20" at mRatio 0.727 gives 14. Empty
     * or invalid input logs and gives 0.
     */
    private int getInt(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                int distance = Integer.valueOf(value.trim());
                if (distance <= 1) {//1 1px->1dp
                    return distance;
                } else {
                    return (int) (distance * mRatio);
                }
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "getInt exception", e);
        }
        return 0;
    }

    /**
     * Integer-only parse, so "2.5" fails and gives 0. "4" at mRatio 1.0 gives 12.
     */
    private int getFloatradius(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return (int) (3*Integer.valueOf(value.trim()) * mRatio);
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "getFloatradius exception", e);
        }
        return 0;
    }

    /**
     * Unscaled integer parse. Empty or invalid input gives 0.
     */
    private int getSize(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.valueOf(value.trim());
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "getTextSize exception", e);
        }
        return 0;
    }

    /**
     * Trimmed float parse. Empty or invalid input gives 0.
     */
    private float getFloat(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.valueOf(value.trim());
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "getFloat exception", e);
        }
        return 0;
    }

    /**
     * Same parsing as getFloat, with its own log message.
     */
    private float getFloatTransparent(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Float.valueOf(value.trim());
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "getFloatTransparent exception", e);
        }
        return 0;
    }

    /**
     * "0" and "1" are checked before trimming, so " 1 " reaches parseBoolean as "1" and gives
     * false. "TRUE" gives true, because parseBoolean ignores case.
     */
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
            com.xiaomi.utils.Logger.e(TAG, "getBoolean exception", e);
        }
        return false;
    }

    /**
     * Trimmed long parse. Empty or invalid input gives 0.
     */
    private long getLong(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                return Long.valueOf(value.trim());
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "getLong exception", e);
        }
        return 0;
    }


    /**
     * Builds a binder with the same view ids as the full builders in initViewBinder. Only the
     * layout id changes.
     */
    private NativeViewBinder initNativeViewBinder(int viewId) {
        return new NativeViewBinder.Builder(viewId)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();
    }

    /**
     * A mutable holder of one element's parsed style. Fields left untouched by getStyles keep Java
     * defaults: 0, false or null. toString leaves out textTypes and isIntlTags.
     */
    public static class Attribute {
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

        //以下是每种元素的具体属性
        //外边距
        public int marginTop;
        public int marginBottom;
        public int marginLeft;
        public int marginRight;
        //大小
        public int size;
        //宽度
        public int width;
        //颜色
        public String color;
        //字体是否加粗
        public boolean bold;
        //元素是否可响应点击交互
        public boolean interaction;
        //比例
        public float ratio;
        //策略
        public String strategy;
        //元素的圆角半径
        public float radius;
        //元素的内边距
        public int paddingTop;
        public int paddingBottom;
        public int paddingLeft;
        public int paddingRight;
        //元素字体颜色
        public String fontColor;
        //按钮的宽度
        public int btnWidth;
        //按钮的高度
        public int btnHeight;
        //按钮颜色
        public String btnColor;
        //按钮透明度
        public float btnTransparent;
        //透明度
        public float transparent;
        //元素圆角半径
        public int borderRadius;
        //元素边框宽度
        public int borderThickness;
        //元素边框颜色
        public String borderColor;
        //元素的到达色
        public String toColor;
        //动画开始时间点
        public long start;
        //动画持续时间
        public long duration;
        //暗黑模式配置
        public String darkColor;
        public String darkFontColor;
        public String darkBtnColor;
        public String darkBorderColor;
        public String darkTransparent;
        //文本类型
        public String textTypes;
        //是否intl tags
        public boolean isIntlTags;
    }

    /**
     * Non-static inner class, so each instance is tied to the singleton. getStyles creates one on
     * each parse and caches it in sStyleMap.
     */
    public class Styles {
        @Override
        public String toString() {
            return "Styles{" +
                    "tagid='" + tagid + '\'' +
                    ", templateid='" + templateid + '\'' +
                    ", styleId='" + styleId + '\'' +
                    ", attribute=" + attribute +
                    '}';
        }

        /**
         * Returns tagid, the value set from the JSON tagid key.
         */
        public String getTagTd() {
            return tagid;
        }

        private String tagid;
        public void setTagId(String tagid) {
            this.tagid = tagid;
        }

        public String getTemplateId() {
            return templateid;
        }

        private String templateid;
        public void setTemplateId(String templateid) {
            this.templateid = templateid;
        }

        public String getStyleId() {
            return styleId;
        }

        private String styleId;
        public void setStyleId(String styleId) {
            this.styleId = styleId;
        }

        public Map<String, Attribute> getAttribute() {
            return attribute;
        }

        private Map<String, Attribute>  attribute;

        public String getErrorInfo() {
            return errorInfo;
        }

        /**
         * Set only by PosList, when the config comes from the local store. It stays null when the
         * string comes from the argument or the cache store.
         */
        private String errorInfo;

        public void setErrorInfo(String errorInfo) {
            this.errorInfo = errorInfo;
        }

        public void setAttribute(Map<String, Attribute> attribute) {
            this.attribute = attribute;
        }

    }

    /**
     * Called only from the constructor. Each template id gets one binder instance that all tags
     * using that template share.
     */
    private void initViewBinder() {
        mViewBinders = new HashMap<>();
        NativeViewBinder viewBinder_2_1 = new NativeViewBinder.Builder(R.layout.style_2_1_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();

        NativeViewBinder viewBinder_2_2 = new NativeViewBinder.Builder(R.layout.style_2_2_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();



        NativeViewBinder viewBinder_1_3 = new NativeViewBinder.Builder(R.layout.style_1_3_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();

        NativeViewBinder viewBinder_1_1 = new NativeViewBinder.Builder(R.layout.style_1_1_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();

        NativeViewBinder viewBinder_1_5 = new NativeViewBinder.Builder(R.layout.style_1_5_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();

        // The 1.4 binder is the only one built without a summaryId.
        NativeViewBinder viewBinder_1_4 = new NativeViewBinder.Builder(R.layout.style_1_4_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();


        NativeViewBinder viewBinder_3_2 = new NativeViewBinder.Builder(R.layout.style_3_2_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();

        NativeViewBinder viewBinder_3_1 = new NativeViewBinder.Builder(R.layout.style_3_1_native_ad_layout)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();

        // Every template constant is registered below. An id not in this table gets the -1 binder
        // in getTemplateId.
        mViewBinders.put(TEMPLATE_ID_2_1, viewBinder_2_1);
        mViewBinders.put(TEMPLATE_ID_2_2, viewBinder_2_2);
        mViewBinders.put(TEMPLATE_ID_1_3, viewBinder_1_3);
        mViewBinders.put(TEMPLATE_ID_1_1, viewBinder_1_1);
        mViewBinders.put(TEMPLATE_ID_1_5, viewBinder_1_5);
        mViewBinders.put(TEMPLATE_ID_1_4, viewBinder_1_4);
        mViewBinders.put(TEMPLATE_ID_3_2, viewBinder_3_2);
        mViewBinders.put(TEMPLATE_ID_3_1, viewBinder_3_1);

        mViewBinders.put(TEMPLATE_ID_1_2, initNativeViewBinder(R.layout.style_1_2_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_6, initNativeViewBinder(R.layout.style_1_6_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_7, initNativeViewBinder(R.layout.style_1_7_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_8, initNativeViewBinder(R.layout.style_1_8_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_9, initNativeViewBinder(R.layout.style_1_9_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_10, initNativeViewBinder(R.layout.style_1_10_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_11, initNativeViewBinder(R.layout.style_1_11_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_12, initNativeViewBinder(R.layout.style_1_12_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_1_13, initNativeViewBinder(R.layout.style_1_13_native_ad_layout));

        mViewBinders.put(TEMPLATE_ID_4_1, initNativeViewBinder(R.layout.style_4_1_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_4_2, initNativeViewBinder(R.layout.style_4_2_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_4_3, initNativeViewBinder(R.layout.style_4_3_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_5_1, initNativeViewBinder(R.layout.style_5_1_native_ad_layout));
        mViewBinders.put(TEMPLATE_ID_5_2, initNativeViewBinder(R.layout.style_5_2_native_ad_layout));

    }

    /**
     * 1.2 / 1.6 布局，icon的左边距与img保持一致
     */
    private void changeIconAttribute(Map<String, Attribute> attributeMap) {
        // Changes nothing unless both icon and img were parsed. The margin copied is the one
        // already scaled by mRatio.
        try {
            Attribute iconAttr = attributeMap.get("icon");
            Attribute imgAttr = attributeMap.get("img");
            if (iconAttr != null && imgAttr != null) {
                iconAttr.marginLeft = imgAttr.marginLeft;
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "changeIconAttribute error", e);
        }
    }

    /**
     * 模板5.x布局，img的左边距与icon保持一致
     */
    private void changeImaAttribute(Map<String, Attribute> attributeMap) {
        // The reverse of changeIconAttribute: img takes the icon's left margin. It changes nothing
        // unless both keys exist.
        try {
            Attribute iconAttr = attributeMap.get("icon");
            Attribute imgAttr = attributeMap.get("img");
            if (iconAttr != null && imgAttr != null) {
                imgAttr.marginLeft = iconAttr.marginLeft;
            }
        } catch (Exception e) {
            com.xiaomi.utils.Logger.e(TAG, "changeIconAttribute error", e);
        }
    }

    /**
     * 解析字符数据
     */
    private class PosList {
        /**
         * The tag used as the key when reading the cache and local stores.
         */
        private String mTagId;
        /**
         * May be flipped to true by isInvalidPosList. getStyles reads the result afterwards.
         */
        private boolean mIsUseLocalConfig = false;
        private Styles mStyles;
        /**
         * Starts as the caller's string, which is null on plain lookups. isInvalidPosList may
         * replace it with a string from a store.
         */
        private String mPosListString;

        /**
         * Only stores its arguments. The source choice happens later, in isInvalidPosList, which
         * getStyles calls right after construction.
         */
        public PosList(String tagId, boolean isUseLocalConfig, Styles styles, String posList) {
            mTagId = tagId;
            mIsUseLocalConfig = isUseLocalConfig;
            mStyles = styles;
            mPosListString = posList;
        }

        /**
         * Picks the config string in priority order. A local request or a disabled tag reads only
         * the local store. Otherwise the supplied string is used, then the cache store, then the
         * local store. It returns true only when the chosen source is empty, and any switch to the
         * local store records error info and marks local config in use.
         */
        boolean isInvalidPosList() {
            if (mIsUseLocalConfig) {
                mPosListString = StyleConfigRequest.mLocalPH.getString(mTagId, "");
                if (TextUtils.isEmpty(mPosListString)) {
                    return true;
                } else {
                    mStyles.setErrorInfo("parse error, use local config");
                }
            } else {
                if (StyleConfigRequest.isDiable(mTagId)) {
                    mPosListString = StyleConfigRequest.mLocalPH.getString(mTagId, "");
                    if (TextUtils.isEmpty(mPosListString)) {
                        return true;
                    } else {
                        mStyles.setErrorInfo("tagid disable, use local config");
                        mIsUseLocalConfig = true;
                    }
                } else {
                    if (TextUtils.isEmpty(mPosListString)) {
                        mPosListString = StyleConfigRequest.mCachePH.getString(mTagId, "");
                        if (TextUtils.isEmpty(mPosListString)) {
                            mPosListString = StyleConfigRequest.mLocalPH.getString(mTagId, "");
                            if (TextUtils.isEmpty(mPosListString)) {
                                return true;
                            } else {
                                mStyles.setErrorInfo("config null, use local config");
                                mIsUseLocalConfig = true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

}
