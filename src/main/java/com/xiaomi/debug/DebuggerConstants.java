/*
 * Action strings shared by Debugger's intent filter and its onReceive dispatch. A sender must use
 * exactly these values to reach the receiver.
 */
package com.xiaomi.debug;

public class DebuggerConstants {
    public static final String DEBUGGER_INTENT_DEBUG_OFF = "com.xiaomi.ad.intent.DEBUG_OFF";
    public static final String DEBUGGER_INTENT_DEBUG_ON = "com.xiaomi.ad.intent.DEBUG_ON";
    public static final String DEBUGGER_INTENT_STAGING_ON = "com.xiaomi.ad.intent.STAGING_ON";
    public static final String DEBUGGER_INTENT_STAGING_OFF = "com.xiaomi.ad.intent.STAGING_OFF";
}
