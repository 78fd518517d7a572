/*
 * Static helpers with no state. prepareFile reports failure by returning false rather than
 * throwing, and prints an IOException's stack trace first.
 */
package com.elvevik.media;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/** BitmapUtils 保存文件用到的文件工具。 */
public class FileUtils {
    /** 路径转文件。 */
    public static File toFile(String path) {
        return new File(path);
    }

    /** 确保上级目录和文件存在，做不到时返回 false。 */
    public static boolean prepareFile(File file) {
        // A path with no directory part has a null parent, so only the file itself is created.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // An existing file counts as prepared and is left as it is; createNewFile is reached
            // only when the file is absent.
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 关闭流，忽略 null 和关闭时的异常。 */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
