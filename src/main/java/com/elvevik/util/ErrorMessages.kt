/*
 * Maps a numeric error code from the face and token services to a Chinese message for the user.
 * Several server codes share one text, and any code not listed falls through to a generic
 * network-error message.
 */
package com.elvevik.util

class ErrorMessages {
    companion object {
        /**
         * 根据错误码返回对应的错误信息
         */
        fun errorMessage(err: Int): String {
            when (err) {
                4 -> {return "集群超限额"}
                222205, 222201, 222206 -> {return "服务端请求失败,请重新尝试"}
                110 -> {return "Access Token失效"}
                17 -> {return "每天流量超限额"}
                100 -> {return "无效的access_token参数"}
                18 -> {return "QPS超限额"}
                19 -> {return "请求总量超限额"}
                6 -> {return "没有接口权限"}
                111 -> {return "Access token过期"}
                222202 -> {return "图片中没有人脸,请重新尝试"}
                222203 -> {return "无法解析人脸,请重新尝试"}
                222204 -> {return "工作照图片太大，无法下载"}
            }
            // Reached for every code the when does not match, including 0 and negative values.
            return "网络错误"
        }
    }
}
