/*
 * Helpers for photo files on external storage: one builds a timestamped path for a new image, and
 * the other reads a file and returns its bytes as Base64 text.
 */
package com.example.user.tms2.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
    /**
     * Resolved once, when the class loads.
     */
    private static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static File createImageFile() {
        File folder = new File(rootPath +File.separator+"Photo");
        if (!folder.exists()) {
            // mkdir creates only the last directory level, and its result is ignored.
            folder.mkdir();
        }

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The pattern gives names like IMG_yyyyMMdd_HHmmss.jpg, so two calls in the same second
        // return the same path; the file itself is not created here.
        String imageFileName = "IMG_" + timeStamp + ".jpg";

        return new File(folder.getAbsolutePath() + File.separator + imageFileName);
    }

    public static String imageToBase64(String path){
        if(TextUtils.isEmpty(path)){
            // A null or empty path returns null without touching the disk.
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        // Any exception here is printed and leaves result null; NO_WRAP keeps the Base64 text on
        // one line.
        try{
            is = new FileInputStream(path);
            //创建一个字节数组
            data = new byte[is.available()];
            //将当前文件所有字节==数组长度，写入数组中
            is.read(data);
            //对字节数组Base64编码
            result = Base64.encodeToString(data,Base64.NO_WRAP);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }





}
