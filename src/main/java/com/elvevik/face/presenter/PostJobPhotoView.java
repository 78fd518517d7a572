package com.elvevik.face.presenter;

import com.elvevik.base.AddressMvpView;

/**
 * 拍照上传 MvpView。
 */
public interface PostJobPhotoView extends AddressMvpView {
    /**
     * Upload outcome is split into success, error with message, and finished callbacks.
     */
    void showPhoto(String localPath);
    void onPhotoCleared();
    void onUploadSuccess();
    void onUploadError(String message);
    void onUploadFinished();
}
