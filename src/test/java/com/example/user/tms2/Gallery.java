package com.example.user.tms2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.imageio.ImageIO;

/** The device's media store as the screens read it: the pictures in one folder, or one by its id. */
public class Gallery extends ContentProvider {
    public static File dir;
    /** The last cursor handed out, which the screen that asked for it should have closed. */
    public static Cursor last;

    /** Makes the pictures in this folder what MediaStore lists. */
    public static void register(File folder) {
        dir = folder;
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Makes a new empty folder what MediaStore lists. */
    public static void register() throws Exception {
        register(Files.createTempDirectory("DCIM").toFile());
    }

    /** The camera app: in the next second, a real JPEG (one pixel rgb) named as it names its shots, in the folder. */
    public static void shoot(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(10, 10, rgb);
        shoot(image);
    }

    /** The camera app: in the next second, this image as a JPEG named as it names its shots; its name. */
    public static String shoot(BufferedImage image) throws Exception {
        Thread.sleep(1010 - System.currentTimeMillis() % 1000);
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        ImageIO.write(image, "jpg", new File(dir, name));
        return name;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(projection);
        File[] files = dir.listFiles();
        Arrays.sort(files);
        String id = uri.getLastPathSegment();
        for (int i = 0; i < files.length; i++) {
            if (id.matches("\\d+") && Integer.parseInt(id) != i) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = column.equals(MediaStore.Images.Media._ID) ? (Object) i
                        : column.equals(MediaStore.Images.Media.DISPLAY_NAME) ? files[i].getName()
                        : files[i].getPath();
            }
            cursor.addRow(row);
        }
        return last = cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
