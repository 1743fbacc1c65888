/*
 * Shrinks photos for upload and preview. Both methods decode the file through ImageFactory.ratio,
 * passing 480 and 800. compressImageUpload then writes a compressed copy beside the original. It
 * returns the source path whenever decoding gives null or writing throws.
 */
package com.example.user.tms2.CameraMoreImage;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 上传前压缩照片，预览时缩小照片
 */
public class BitmapUtils {

    /**
     * 按比例缩小再按质量压缩，写到原图旁边
     *
     * @return 压缩后的文件路径；压缩不了时是原图路径
     */
    public static String compressImageUpload(String srcPath) {
        ImageFactory factory = new ImageFactory();
        Bitmap bitmap = factory.ratio(srcPath, 480f, 800f);
        if (bitmap == null) {
            return srcPath;
        }
        // For /a/b/p.jpg the output path is /a/b/upload_p.jpg.
        String outPath = new File(srcPath).getParent() + "/upload_" + new File(srcPath).getName();
        try {
            factory.compressAndGenImage(bitmap, outPath, 200);
            return outPath;
        } catch (IOException e) {
            Log.e("BitmapUtils", srcPath, e);
            return srcPath;
        }
    }

    public static Bitmap getImage(String path) {
        return new ImageFactory().ratio(path, 480f, 800f);
    }
}
