package com.elvevik.face.presenter;

import com.elvevik.base.AddressMvpView;

/**
 * 拍照上传 MvpView。
 */
public interface PostJobPhotoView extends AddressMvpView {
    /**
     * The face match leads to the front upload, the front upload to the back one, and the back
     * upload to the result; a failed upload shows its message.
     */
    void uploadFrontPhoto();
    void uploadBackPhoto();
    void finishWithResult();
    void showToast2(String message);
}
