// Stand-in for Google Mobile Ads (not served): called members only; no network (see adstubs.AdStubs).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
