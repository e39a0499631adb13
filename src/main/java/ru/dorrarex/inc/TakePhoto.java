package ru.dorrarex.inc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.dorrarex.R;

/**
 * Camera and gallery photo for a form. The caller starts the returned intents with request code
 * 0 (camera) or 1 (gallery), passes the result to processOnActivityResult, and then takes the
 * photo from getBitmap(), which is null when nothing was taken.
 */
public class TakePhoto {

    private static final String LOG_TAG = TakePhoto.class.getSimpleName();

    private Activity mActivity;
    private Uri mMediaUri;
    private Bitmap mBitmap;

    public TakePhoto(Activity activity) {
        mActivity = activity;
    }

    public Intent choosePhoto() {
        Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        choosePhotoIntent.setType("image/*");
        return choosePhotoIntent;
    }

    /**
     * The camera intent with a new file under Pictures/<app_name> as its output, or null (after
     * a message) when external storage cannot be used.
     */
    public Intent takePicture() {
        mMediaUri = getOutputMediaFileUri();
        if (mMediaUri == null) {
            Toast.makeText(mActivity, mActivity.getString(R.string.storage_access_problem), Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
        return takePhotoIntent;
    }

    public void processOnActivityResult(int requestCode, int resultCode, Intent data) {
        mBitmap = null;

        if (resultCode == Activity.RESULT_OK) {
            Uri mediaUri = null;
            if (requestCode == 1) { // picture chosen from gallery
                if (data == null || data.getData() == null) {
                    Toast.makeText(mActivity, "Ошибка! Не могу получить фотографию.", Toast.LENGTH_SHORT).show();
                } else {
                    mediaUri = data.getData();
                }
            } else if (requestCode == 0) { // picture taken by the camera into mMediaUri
                mediaUri = mMediaUri;
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(mMediaUri);
                mActivity.sendBroadcast(mediaScanIntent);
            }

            Utils.Misc.logNgr(LOG_TAG, "Media URI: " + mediaUri);
            if (mediaUri != null) {
                byte[] fileBytes = FileHelper.getByteArrayFromFile(mActivity, mediaUri);
                if (fileBytes != null) {
                    // Compressing an image to lower resolution, so that it could be sent to server
                    fileBytes = FileHelper.reduceImageAsJpegForUpload(fileBytes);
                    mBitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
                }
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(mActivity, "Ошибка!", Toast.LENGTH_SHORT).show();
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private Uri getOutputMediaFileUri() {
        if (!FileHelper.isExternalStorageAvailable()) {
            return null;
        }
        File mediaStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mActivity.getString(R.string.app_name));
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Utils.Misc.logNgr(LOG_TAG, mActivity.getString(R.string.error_folder_cration));
            Toast.makeText(mActivity, R.string.error_folder_cration, Toast.LENGTH_LONG).show();
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        Utils.Misc.logNgr(LOG_TAG, "File: " + Uri.fromFile(mediaFile));
        return Uri.fromFile(mediaFile);
    }
}
