// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.ads;

public class Reward {
}
