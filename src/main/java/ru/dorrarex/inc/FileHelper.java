package ru.dorrarex.inc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a picked or shot photo into bytes, a smaller JPEG, and a file the multipart upload can send.
 */
public class FileHelper {

    private static final String LOG_TAG = FileHelper.class.getSimpleName();

    /** Longest side, in pixels, of an image prepared for upload. */
    private static final int UPLOAD_MAX_SIDE = 1280;
    private static final int UPLOAD_JPEG_QUALITY = 80;

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Reads a content:// (gallery) or file:// (camera) Uri. Returns null when it cannot be read.
     */
    public static byte[] getByteArrayFromFile(Context context, Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            Utils.Misc.logNgr(LOG_TAG, "Cannot read " + uri + ": " + e.getMessage());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Utils.Misc.logNgr(LOG_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Scales the image down to at most UPLOAD_MAX_SIDE on its longest side and re-encodes it as
     * JPEG. Bytes that do not decode as an image are returned unchanged.
     */
    public static byte[] reduceImageAsJpegForUpload(byte[] imageData) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > UPLOAD_MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
        if (bitmap == null) {
            return imageData;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, outputStream);
        bitmap.recycle();
        return outputStream.toByteArray();
    }

    /**
     * Writes the bitmap as "fileName.jpg" in the app's cache folder and returns that file.
     */
    public static File saveBitmap(Context context, String fileName, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), fileName + ".jpg");
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_JPEG_QUALITY, outputStream);
        } finally {
            outputStream.close();
        }
        return file;
    }
}
