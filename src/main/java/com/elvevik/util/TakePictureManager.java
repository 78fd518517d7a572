/*
 * Runs a chain of activity results. The camera or picker writes or yields a picture that becomes a
 * file in the app's pictures directory. picked then either delivers that file or launches a crop
 * app that writes a second file, and the crop result is delivered in turn. photoFile, cropFile and
 * fromCamera carry the state between steps and are overwritten by each new flow. The activity must
 * forward both result methods for the chain to go on.
 */
package com.elvevik.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照/相册选图
 * Takes a picture with the camera into a file, or picks one from the album, crops it when setCrop was
 * called, and returns the file through the callback. The activity forwards its onActivityResult and
 * onRequestPermissionsResult here.
 */
public class TakePictureManager {

    /**
     * Distinct request codes let the two forwarded methods tell the steps apart, so the activity's
     * other requests need codes of their own.
     */
    private static final int REQUEST_CAMERA = 0x2101;
    private static final int REQUEST_ALBUM = 0x2102;
    private static final int REQUEST_CROP = 0x2103;
    private static final int REQUEST_PERMISSION = 0x2104;

    public interface TakePictureCallback {
        /** fromCamera: taken with the camera, not picked from the album. */
        void onSuccess(boolean fromCamera, File file, Uri uri);

        /** code: the request that failed; deniedPermissions: the permissions the user refused. */
        void onFailure(int code, List<String> deniedPermissions);
    }

    private final Activity activity;
    private TakePictureCallback callback;
    private boolean crop;
    private int aspectX, aspectY, outputX, outputY;
    private boolean fromCamera;
    private File photoFile;
    private File cropFile;

    public TakePictureManager(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(TakePictureCallback callback) {
        this.callback = callback;
    }

    /** 设置裁剪 Crops every later picture to aspectX:aspectY; outputX/outputY (pixels, > 0) size the result. */
    public void setCrop(int aspectX, int aspectY, int outputX, int outputY) {
        this.crop = true;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.outputX = outputX;
        this.outputY = outputY;
    }

    /** 拍照 Asks for the camera permission first when it is missing. */
    public void startTakePicture() {
        // Set before the permission check, so the flag is already right when the camera opens
        // later from onRequestPermissionsResult.
        fromCamera = true;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    /** 相册选图 */
    public void takeFromAlbum() {
        fromCamera = false;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openCamera() {
        photoFile = newFile("IMG_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size picture into photoFile through this uri, so the
        // REQUEST_CAMERA result reads photoFile rather than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped without calling the callback.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CAMERA:
                picked(photoFile);
                break;
            case REQUEST_ALBUM:
                // The picked image is copied into a file of our own, so it can be returned and cropped.
                photoFile = newFile("IMG_");
                if (data != null && data.getData() != null && copy(data.getData(), photoFile)) {
                    picked(photoFile);
                } else if (callback != null) {
                    // A missing uri or a failed copy reports onFailure with REQUEST_ALBUM and an
                    // empty list of denied permissions.
                    callback.onFailure(requestCode, new ArrayList<String>());
                }
                break;
            case REQUEST_CROP:
                deliver(cropFile);
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSION) return;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result, as when the request is interrupted and
            // the arrays come back empty, counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        if (denied.isEmpty()) {
            // When everything is granted the camera opens straight away, continuing
            // startTakePicture.
            openCamera();
        } else if (callback != null) {
            callback.onFailure(requestCode, denied);
        }
    }

    private void picked(File file) {
        if (!crop) {
            deliver(file);
            return;
        }
        cropFile = newFile("CROP_");
        // Crop apps that handle this action read these extras. return-data false asks them to
        // write into the EXTRA_OUTPUT file rather than return a bitmap in the result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriFor(activity, file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        // The output size is sent only when both values are positive; otherwise the crop app picks
        // its own.
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, cropFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Without a crop app the picture is returned as it is.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            deliver(file);
        } else {
            activity.startActivityForResult(intent, REQUEST_CROP);
        }
    }

    private void deliver(File file) {
        // fromCamera reflects whichever flow started last. Uri.fromFile gives a file uri even when
        // a content uri was handed to the other apps.
        if (callback != null) callback.onSuccess(fromCamera, file, Uri.fromFile(file));
    }

    private File newFile(String prefix) {
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // cache directory is used instead.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = activity.getCacheDir();
        dir.mkdirs();
        // The name is the prefix, then the current time in milliseconds, then .jpg, so each step
        // of a flow gets a new file.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    private boolean copy(Uri uri, File file) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // openInputStream can return null, and returning false then sends the album flow to
            // onFailure.
            if (in == null) return false;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return true;
        } catch (Exception e) {
            // Any error, such as a missing source or a denied read, makes the copy fail, and the
            // album flow then reports onFailure.
            return false;
        }
    }

    /** A content uri when the app declares a FileProvider under "<package>.fileprovider", else a file uri. */
    static Uri uriFor(Context context, File file) {
        String authority = context.getPackageName() + ".fileprovider";
        // From Android 7, a file uri in an intent to another app raises FileUriExposedException
        // for apps that target that level. A content uri is therefore used when a provider is
        // declared under the authority, and the lookup keeps getUriForFile from failing when none
        // is declared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context.getPackageManager().resolveContentProvider(authority, 0) != null) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }
}
