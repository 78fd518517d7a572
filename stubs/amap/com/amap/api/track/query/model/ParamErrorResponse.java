// Stand-in for the AMap SDK (its renderer, device and servers cannot be had here): a track request with bad parameters.
package com.amap.api.track.query.model;

import com.amap.api.track.ErrorCode;

public class ParamErrorResponse extends BaseResponse {
    public ParamErrorResponse(String msg) {
        super(ErrorCode.Response.PARAM_ERROR, msg);
    }
}
