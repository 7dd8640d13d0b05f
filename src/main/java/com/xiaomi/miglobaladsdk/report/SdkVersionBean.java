package com.xiaomi.miglobaladsdk.report;

/** An ad network's SDK version as built, its adapter's version, and the SDK version found at run time. */
public class SdkVersionBean {
    public final String sdkVersion;
    public final String adapterVersion;
    public final String realSdkVersion;

    public SdkVersionBean(String sdkVersion, String adapterVersion, String realSdkVersion) {
        this.sdkVersion = sdkVersion;
        this.adapterVersion = adapterVersion;
        this.realSdkVersion = realSdkVersion;
    }
}
