/*
 * Decodes image files into RGB_565 bitmaps, scales them down to a target width or height, and
 * writes them back as JPEG files. Scaling first reads only the source dimensions, then decodes
 * again with a whole-number sample size taken from the longer side. Quality compression instead
 * re-encodes at falling JPEG quality until the byte count fits a kilobyte limit. The path-based
 * helpers chain these steps and can delete the source file afterwards; the class has no fields, so
 * its methods can be called in any order.
 */
package com.example.user.tms2.CameraMoreImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {

    /**
     * 把图片变成Bitmap
     * @param url
     * @return
     */
    public Bitmap getBitmap(String url){
        BitmapFactory.Options opts=new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        opts.inSampleSize = 1;
        // The whole image is decoded at full size (sample size 1), at two bytes per pixel, so a
        // 4000×3000 photo needs about 24 million bytes.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(url,opts);
    }

    /**
     * 保存方法
     * @param bitmap
     * @throws IOException
     */
    public void storeImage(Bitmap bitmap,String path) throws IOException {
        File myCaptureFile = new File(path);
        // The output is always JPEG at quality 100, whatever extension the path has; an existing
        // file is overwritten, and try-with-resources closes the stream even when the exception
        // below is thrown.
        try (FileOutputStream fos = new FileOutputStream(myCaptureFile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                throw new IOException("图片压缩失败:" + path);
            }
        }
    }

    /**
     * 比例压缩
     * @param srcPath
     * @return
     */
    public Bitmap ratio(String srcPath,float pixelW,float pixelH){
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片尺寸
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // Only outWidth and outHeight are filled here; the flag must be cleared before the second
        // decode, or no pixels would come back.
        BitmapFactory.decodeFile(srcPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = pixelH;
        float ww = pixelW;
        int sampleSize = 1;
        // Only the longer side is checked against its limit: 4000×3000 with pixelW 800 gives
        // 4000/800 = 5. A square image matches neither branch and is decoded at full size.
        if (w > h && w > ww) {
            sampleSize = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            sampleSize = (int) (newOpts.outHeight / hh);
        }
        if (sampleSize <= 0)
            sampleSize = 1;
        newOpts.inSampleSize = sampleSize; // 设置采样率
        return BitmapFactory.decodeFile(srcPath, newOpts);
    }

    public Bitmap ratio(Bitmap image,float pixelW,float pixelH){
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG,100,os);
        // The bitmap is round-tripped through JPEG so its dimensions can be read from a stream;
        // because of integer division, re-encoding at quality 50 starts only at 1,049,600 bytes
        // (1025 KB).
        if( os.toByteArray().length / 1024>1024) {
            os.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 50, os);
        }
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片尺寸
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // The bounds-only decode returns no bitmap and consumes the stream, so a fresh stream over
        // the same bytes is opened before the real decode.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = pixelH;
        float ww = pixelW;
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int sampleSize = 1;
        if (w > h && w > ww) {
            sampleSize = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            sampleSize = (int) (newOpts.outHeight / hh);
        }
        if (sampleSize <= 0)
            sampleSize = 1;
        newOpts.inSampleSize = sampleSize; // 设置采样率
        is = new ByteArrayInputStream(os.toByteArray());
        bitmap = BitmapFactory.decodeStream(is, null, newOpts);
        return bitmap;
    }

    /**
     * 质量压缩
     * @param image
     * @throws IOException
     */
    public void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException
    {
        // Quality falls by 10 per pass from 100, so there are at most ten re-encodes; with maxSize
        // 200, a 205,000-byte result counts as 200 KB and already ends the loop, and if quality 0
        // is still too large it is written anyway.
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        // quality
        int options = 100;
        // Store the bitmap into output stream at full quality
        if (!image.compress(Bitmap.CompressFormat.JPEG, options, os)) {
            throw new IOException("图片压缩失败:" + outPath);
        }
        // Compress by loop, down to quality 0 at most
        while ( os.toByteArray().length / 1024 > maxSize && options > 0) {
            // Clean up os
            os.reset();
            // interval 10
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, os);
        }

        // Generate compressed image file
        FileOutputStream fos = new FileOutputStream(outPath);
        fos.write(os.toByteArray());
        fos.flush();
        fos.close();
    }

    /**
     * 质量压缩图片 复载
     * @param srcPath 原图路径
     * @param newPath 新图路径
     * @param maxSize 最大值 单位：kb
     * @param isDeleteOld true 删除原来图片，false 保留
     * @throws IOException
     */
    public void compressAndGenImage( String srcPath,String newPath,int maxSize,boolean isDeleteOld )throws IOException{
        // Deletion runs only after the new file is written, because an IOException leaves the
        // method first; newPath must differ from srcPath when isDeleteOld is true.
        compressAndGenImage(getBitmap(srcPath), newPath, maxSize);
        if(isDeleteOld){
            File file = new File(srcPath);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * 生成略缩图文件
     * @param image 图片
     * @param outPath 保存路径（包括名称）
     * @param pixelW 压缩的宽度
     * @param pixelH 压缩的高度
     * @throws IOException
     */
    public  void ratioAndGenThumb( Bitmap image, String outPath, float pixelW, float pixelH ) throws IOException {
        Bitmap bitmap = ratio(image,pixelW,pixelH);
        storeImage( bitmap, outPath );
    }

    /**
     * 生成略缩图文件
     * @param srcPath 原图路径
     * @param newPath 新图路径
     * @param pixelW 压缩的宽度
     * @param pixelH 压缩的高度
     * @param isDeleteOld true 删除原来图片，false 保留
     * @throws IOException
     */
    public  void ratioAndGenThumb( String srcPath, String newPath, float pixelW, float pixelH ,boolean isDeleteOld) throws IOException {
        // Sampling happens during the decode from disk, so the full-size bitmap is never built,
        // unlike the Bitmap overload, which also re-encodes through JPEG.
        Bitmap bitmap = ratio(srcPath,pixelW,pixelH);
        storeImage( bitmap, newPath );
        if(isDeleteOld){
            File file = new File(srcPath);
            if(file.exists()){
                file.delete();
            }
        }
    }

}
