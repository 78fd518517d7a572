/*
 * Turns NV21 camera preview bytes into a Bitmap by going through an in-memory JPEG, and writes
 * Bitmaps to files. saveBitmapToPath only resolves a path string through FileUtils.toFile and
 * hands off to saveBitmapToFile with recycling off. Every file write therefore goes through the
 * same checks, stream handling and close.
 */
package com.elvevik.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 负责 YUV 预览帧转 Bitmap 以及 Bitmap 保存。 */
public class BitmapUtils {
    /** 将 Nv21 格式预览帧转换为可压缩保存的 Bitmap。 */
    public static Bitmap yuvToBitmap(byte[] yuv, int width, int height) {
        final YuvImage yuvImage = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        final Rect rect = new Rect(0, 0, width, height);
        // The input length is only the stream's starting capacity; the stream grows if the JPEG
        // turns out larger.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(yuv.length);
        // The whole frame is encoded at quality 100. If encoding fails the method returns null
        // instead of a Bitmap, so callers must check for null.
        if (yuvImage.compressToJpeg(rect, 100, byteArrayOutputStream)) {
            byte[] compressed = byteArrayOutputStream.toByteArray();
            return BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
        }
        return null;
    }

    private static boolean isBitmapEmpty(final Bitmap bitmap) {
        return bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0;
    }

    /** 保存 Bitmap 到文件，必要时回收原 Bitmap。 */
    public static boolean saveBitmapToFile(final Bitmap bitmap,
                                           final File outFile,
                                           final Bitmap.CompressFormat imageFormat,
                                           final boolean recycle) {
        // A null or zero-sized Bitmap, or FileUtils.prepareFile reporting false, ends the call
        // with false before any file is opened.
        if (isBitmapEmpty(bitmap) || !FileUtils.prepareFile(outFile)) {
            return false;
        }
        System.out.println(bitmap.getWidth() + ", " + bitmap.getHeight());
        BufferedOutputStream os = null;
        // ret stays false unless compress itself reports success. A failure to open the file lands
        // in the catch and also returns false.
        boolean ret = false;
        try {
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            ret = bitmap.compress(imageFormat, 100, os);
            // Recycling happens after compress whether or not it succeeded, and only when asked,
            // so the caller must not use the Bitmap afterwards in that case. An exception before
            // this line skips recycling.
            if (recycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally flushes the buffered bytes and releases the file on both the
            // success path and the exception path.
            FileUtils.closeQuietly(os);
        }
        return ret;
    }

    /** 保存 Bitmap 到字符串给出的路径，不回收 Bitmap。 */
    public static boolean saveBitmapToPath(final Bitmap bitmap,
                                           final String relativePath,
                                           final Bitmap.CompressFormat imageFormat) {
        return saveBitmapToFile(bitmap, FileUtils.toFile(relativePath), imageFormat, false);

    }
}
