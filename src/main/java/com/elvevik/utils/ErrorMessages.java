/*
 * Maps a network exception to a Chinese message for display.
 */
package com.elvevik.utils;

import java.net.UnknownHostException;
import java.util.concurrent.CancellationException;

/** 根据异常生成可展示的错误信息。 */
public final class ErrorMessages {

    /** 把异常转换成用户能看见的网络错误提示。 */
    public static final String getErrorMessage(Exception e) {
        String text;
        if (e instanceof CancellationException) {
            text = "取消网络请求";
        } else if (e instanceof UnknownHostException) {
            text = "网络不可用";
        } else {
            // Any other exception gets its own message appended, and a null message yields the
            // literal text null after the prefix.
            text = "服务器错误:" + e.getMessage();
        }
        return text;
    }
}
