/*
 * Throttles clicks across the whole app through one static timestamp shared by every caller.
 */
package com.elvevik.media;

/** 防止按钮或列表项被快速重复点击的工具。 */
public class RepeatClickGuard {
    private static long lastClickTime;
    
    /** 按 1 秒间隔判断是否重复点击。 */
    public static boolean isDoubleClick() {
        return isDoubleClickWithin(1000L);
    }

    /** 按给定毫秒间隔判断当前点击是否过快。 */
    public static boolean isDoubleClickWithin(long maxIntervalMillis) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < maxIntervalMillis) {
            return true;
        }
        // Only accepted clicks move the timestamp. After a click accepted at 5000 ms, one at 5600
        // is rejected and one at 6000 is accepted, since 1000 is not below 1000.
        lastClickTime = now;
        return false;
    }
}
