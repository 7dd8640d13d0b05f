/*
 * Holds the fields of one ad or activity entry and decides, through the static create method,
 * whether an entry is built at all. create accepts an entry only when the template in its data
 * object is one of eleven listed codes and its type is 001. It then hands construction to
 * InternationalAdHelper.buildAdvertisement, and every other case yields null. The instance side is
 * mostly setters and getters for display text, button styling, template choice and A/B-test data.
 * Its view hooks return the view they are given unchanged, and its click handler does nothing.
 */
package com.miui.global.packageinstaller.Ad.model;

import app.ad.InternationalAdHelper;

import app.analytics2.DebugFlags;

import android.content.Context;
import android.view.View;

import com.miui.global.packageinstaller.Ad.ADDataModel;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.List;

import org.json.JSONObject;

public class Advertisement extends BaseModel implements View.OnClickListener {

    /**
     * Read once when the class is initialised, so later changes to the DebugFlags field are not
     * seen here.
     */
    protected static final boolean DEBUG = DebugFlags.debugEnabled;

    protected static final String TAG = "Advertisement";

    /**
     * Keeps the serialized form identifiable when fields change, for the case where instances are
     * serialized.
     */
    private static final long serialVersionUID = -5073331818713360183L;

    /**
     * Template codes accepted by create; codes 10010 through 10013 have no constant and are
     * rejected.
     */
    public static final int TEMPLATE_10001 = 10001;
    public static final int TEMPLATE_10002 = 10002;

    public static final int TEMPLATE_10003 = 10003;
    public static final int TEMPLATE_10004 = 10004;
    public static final int TEMPLATE_10005 = 10005;


    public static final int TEMPLATE_10006 = 10006;
    public static final int TEMPLATE_10007 = 10007;
    public static final int TEMPLATE_10008 = 10008;

    public static final int TEMPLATE_10009 = 10009;

    public static final int TEMPLATE_10014 = 10014;

    public static final int TEMPLATE_10015 = 10015;

    /**
     * Format categories that split normal ads from activity ads and banner layouts from other
     * layouts; the adFormatType field stores the format as a String, not as this enum.
     */
    public enum AD_FORMAT {
        NORMAL_AD_BANNER,
        NORMAL_AD_OTHER,
        ACTIVITY_AD_BANNER,
        ACTIVITY_AD_OTHER,
    }

    /**
     * response must be non-null because optInt is called on it directly, and template_bkup is
     * passed through unchanged. Example: template 10010 with type 001 returns null, and template
     * 10001 with type 003 also returns null.
     */
    public static Advertisement create(String type, JSONObject response, INativeAd adData,int template_bkup) {
        // The template is taken from the entry's inner data object; a missing key reads as 0,
        // which matches no case and so gives null.
        int template = response.optInt("template");
        switch (template) {
            case TEMPLATE_10005:
            case TEMPLATE_10009:
            case TEMPLATE_10014:
            case TEMPLATE_10015:
            case TEMPLATE_10001:
            case TEMPLATE_10002:
            case TEMPLATE_10003:
            case TEMPLATE_10004:
            case TEMPLATE_10006:
            case TEMPLATE_10007:
            case TEMPLATE_10008:
                // Only advertisement entries with a supported template are built
                if (ADDataModel.TYPE_ADVERTISEMENT.equals(type)) {
                    return InternationalAdHelper.buildAdvertisement(type, response, adData,template_bkup);
                }
        }
        // Reached both for unlisted templates and for listed templates whose type is not 001.
        return null;
    }

    /**
     * The protected fields can be written directly by extending types without going through the
     * setters.
     */
    protected String appName;
    private boolean autoOpen;
    private String button;
    private String buttonColor;
    private String buttonOpen;
    private String buttonOpenColor;
    private String cta;
    private String dataId;
    private int fontSize;
    private int id;
    protected String packageName;
    protected int template;
    protected String source;
    private String allowLocal;
    private String summary;
    private String title;
    private String type;
    /**
     * Written by setADFormatType and read by getFormatType, whose names differ from the field
     * name.
     */
    private String adFormatType;
    private int scanSeconds;
    private boolean browserOpen;
    /**
     * The setter and getter store and return the same array, so a caller's changes to it show up
     * in the model.
     */
    private String[] multiImgUrls;
    private boolean isShowActivity;
    private int abTestUsing;
    /**
     * templateUsing has no setter in this class, so only this class or an extending type can
     * change it; templateBackup has both a setter and a getter.
     */
    protected int templateUsing;
    protected int templateBackup;
    private boolean enableABTest;
    private List<Template2PlacementModel> template2placementModel;
    /**
     * Protected view slot with no accessor in this class.
     */
    protected View layout_ads;

    public boolean isAutoOpen() {
        return this.autoOpen;
    }

    public String getAllowLocal() {
        return this.allowLocal;
    }

    public String getCta() {
        return this.cta;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getSource() {
        return this.source;
    }

    public String getSummary() {
        return this.summary;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns the entry's type code, such as 001 or 003, as stored by setType.
     */
    @Override
    public String getType() {
        return this.type;
    }

    public String getButton() {
        return this.button;
    }

    public int getTemplate() {
        return this.template;
    }

    @Override
    public String getDataId() {
        return this.dataId;
    }

    public String getFormatType() {
        return this.adFormatType;
    }

    public int getScanSeconds() {
        return scanSeconds;
    }

    public boolean isBrowserOpen() {
        return browserOpen;
    }

    public String[] getMultiImgUrls() {
        return multiImgUrls;
    }

    public boolean getIsShowActivity() {
        return isShowActivity;
    }

    public int getAbTestUsing() {
        return abTestUsing;
    }

    public boolean isEnableABTest() {
        return enableABTest;
    }


    public int getTemplateUsing() {
        return templateUsing;
    }

    public int getTemplateBackup() {
        return templateBackup;
    }

    public String getButtonColor() {
        return buttonColor;
    }

    public String getButtonOpen() {
        return buttonOpen;
    }

    public String getButtonOpenColor() {
        return buttonOpenColor;
    }

    public List<Template2PlacementModel> getTemplate2placementModel() {
        return template2placementModel;
    }


    public void setADFormatType(String adFormatType) {
        this.adFormatType = adFormatType;
    }

    public void setAbTestUsing(int abTestUsing) {
        this.abTestUsing = abTestUsing;
    }

    public void setAllowLocal(String allowLocal) {
        this.allowLocal = allowLocal;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void setBrowserOpen(boolean browserOpen) {
        this.browserOpen = browserOpen;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public void setButtonOpen(String buttonOpen) {
        this.buttonOpen = buttonOpen;
    }

    public void setButtonOpenColor(String buttonOpenColor) {
        this.buttonOpenColor = buttonOpenColor;
    }

    public void setCta(String cta) {
        this.cta = cta;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setEnableABTest(boolean enableABTest) {
        this.enableABTest = enableABTest;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsShowActivity(boolean isShowActivity) {
        this.isShowActivity = isShowActivity;
    }

    public void setMultiImgUrls(String[] multiImgUrls) {
        this.multiImgUrls = multiImgUrls;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setScanSeconds(int scanSeconds) {
        this.scanSeconds = scanSeconds;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public void setTemplate2placementModel(List<Template2PlacementModel> template2placementModels) {
        this.template2placementModel = template2placementModels;
    }

    public void setTemplateBackup(int templateBackup) {
        this.templateBackup = templateBackup;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Always 0 at this level, so no layout resource id is supplied.
     */
    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Returns layout_views as given and does not use context.
     */
    public View createView(Context context, View layout_views) {
        return layout_views;
    }

    /**
     * Ignores adData and wraps parentView with the banner flag set to false.
     */
    public AdViewBean createAndAttachView(INativeAd adData, View parentView) {
        return new AdViewBean(parentView,false);
    }

    /**
     * Returns the given view unchanged and does not use the context.
     */
    public View createAppContent(Context with, View view) {
        return view;
    }

    /**
     * Empty, so clicks routed to this listener have no effect at this level.
     */
    @Override
    public void onClick(View v) {
    }
}
