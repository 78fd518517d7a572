package com.elvevik.ocr;

import com.elvevik.base.AddressMvpView;
import com.elvevik.data.procotol.BaiduIdCardFanResp;
import com.elvevik.data.procotol.BaiduIdCardZhengResp;
import com.elvevik.data.procotol.BaiduJszResp;
import com.elvevik.data.procotol.BaseNoDataResp;
import com.elvevik.data.procotol.PostFileInfo;

/** OCR 页面的识别结果和通用异步结果接口。 */
public interface OcrView extends AddressMvpView {

    /** 文件上传结果。 */
    void onFileUploaded(PostFileInfo postFileInfo);

    /** 无数据的通用结果。 */
    void onNoDataResult(BaseNoDataResp resp);

    /** 身份证正面识别结果。 */
    void onIdCardFrontResult(BaiduIdCardZhengResp resp);

    /** 身份证背面识别结果。 */
    void onIdCardBackResult(BaiduIdCardFanResp resp);

    /** 驾驶证识别结果。 */
    void onDrivingLicenseResult(BaiduJszResp resp);
}
