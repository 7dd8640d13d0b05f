/*
 * Gson-mapped bean for a config payload whose "app" and "grabDataConfig" JSON objects fill two
 * inner-class holders that callers read through getters.
 */
package com.miui.global.packageinstaller.beans;

import com.google.gson.annotations.SerializedName;

public class InitConfigBean {


    /**
     * Filled from the "grabDataConfig" object; keys absent from the JSON leave the matching field
     * at its Java default, 0 or null.
     */
    public class GrabDataConfig {
        @SerializedName("rId")
        int rId;

        @SerializedName("sid")
        String sid;
        @SerializedName("type")
        String type;
        @SerializedName("adsFlag")
        int adsFlag;

        public int getAdsFlag() {
            return adsFlag;
        }

        public int getPiFlag() {
            return piFlag;
        }

        public String getSid() {
            return sid;
        }

        public String getType() {
            return type;
        }

        public int getrId() {
            return rId;
        }

        public long preloadType;
        @SerializedName("piFlag")
        int piFlag;
    }

    /**
     * Filled from the "app" object.
     */
    public class App {

        @SerializedName("appId")
        int appId;
        @SerializedName("appVersionCode")
        int appVersionCode;
        @SerializedName("deepLink")
        String deepLink;


        public int getAppId() {
            return appId;
        }

        public int getAppVersionCode() {
            return appVersionCode;
        }

        public String getDeepLink() {
            return deepLink;
        }
    }

    @SerializedName("app")
    public App app;
    @SerializedName("grabDataConfig")
    public GrabDataConfig grabDataConfig;

}
