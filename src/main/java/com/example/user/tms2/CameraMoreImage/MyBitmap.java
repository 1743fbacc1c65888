/*
 * Pairs a photo's path string with its decoded bitmap. The path is fixed at construction, but bm
 * is a public field that callers may replace.
 */
package com.example.user.tms2.CameraMoreImage;

import android.graphics.Bitmap;

/**
 * 一张照片：文件路径和缩略图
 */
public class MyBitmap {
    private String path;
    public Bitmap bm;

    public MyBitmap(String path, Bitmap bm) {
        this.path = path;
        this.bm = bm;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBm() {
        return bm;
    }
}
