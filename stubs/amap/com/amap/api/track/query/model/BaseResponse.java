// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): the outcome of a track query.
package com.amap.api.track.query.model;

import com.amap.api.track.ErrorCode;

public class BaseResponse {
    private final int errorCode;
    private final String errorMsg;

    public BaseResponse(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() { return errorCode == ErrorCode.Response.SUCCESS; }

    public int getErrorCode() { return errorCode; }

    public String getErrorMsg() { return errorMsg; }

    public String getErrorDetail() { return errorMsg; }
}
