// Stand-in for Tencent MTA statistics settings (com.tencent.stat.StatConfig); the stand-in has no
// debug output to switch.
package com.tencent.stat;

public class StatConfig {
    public static void setDebugEnable(boolean debug) {
    }
}
