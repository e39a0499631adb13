/*
 * Shows a form for starting a new forum topic with optional attached pictures, and sends it to the
 * server in the background. newInstance puts the forum id in the arguments, and onCreateView reads
 * it back (or reads saved state), binds the views and swaps the form for a login prompt when no
 * user is logged in. onActivityCreated wires the camera, send and go-to-topic buttons. Camera
 * shots and gallery picks come back through onActivityResult, are shrunk to JPEG and kept as
 * bitmaps in the grid adapter. Sending checks title and text, then sendNewTopicTask saves the
 * bitmaps to files and posts a multipart request with the stored credentials; on success it shows
 * the confirmation panel and keeps the new topic id.
 */
package ru.dorrarex.frags;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.Login;
import ru.dorrarex.R;
import ru.dorrarex.TopicsList;
import ru.dorrarex.adapter.PmImagesAdapter;
import ru.dorrarex.inc.ExpandableHeightGridView;
import ru.dorrarex.inc.FileHelper;
import ru.dorrarex.inc.MultipartUtility;
import ru.dorrarex.inc.Utils;

public class NewTopicFragment extends Fragment {
    private static final String LOG_TAG = NewTopicFragment.class.getSimpleName();

    @Bind(R.id.onlyRegisteredMayCreateNewTopicLayout) LinearLayout mOnlyRegisteredMayCreateNewTopicLayout;
    @Bind(R.id.pmFormWrap) LinearLayout mPmFormWrap;
    @Bind(R.id.pmSuccessful) LinearLayout mPmSuccessful;
    @Bind(R.id.onlyRegisteredMayCreateNewTopic) TextView mOnlyRegisteredMayCreateNewTopic;
    @Bind(R.id.cameraImageButton) ImageView mCameraImageButton;
    @Bind(R.id.sendPmButton) Button mSendPmButton;
    @Bind(R.id.pmImagesGrid) ExpandableHeightGridView mPmImagesGrid;
    @Bind(R.id.topicTitle) EditText mTopicTitle;
    @Bind(R.id.messageText) EditText mMessageText;
    @Bind(R.id.goToNewTopic) Button mGoToNewTopic;
    @Bind(R.id.sendingMessageIndicator) ProgressBar mSendingMessageIndicator;

    /**
     * The forum the topic is posted to. It is read from the arguments on a fresh start or from
     * saved state after recreation, and is sent as the forum_id form field.
     */
    private int mForumId;
    /**
     * Holds the attached pictures as bitmaps. It is created in onActivityCreated, and both
     * onActivityResult and the send button rely on it existing by then.
     */
    private PmImagesAdapter mPmImageAdapter;

    /**
     * Holds the file the camera should write to, or the picked gallery item. It is read in
     * onActivityResult and saved across recreation.
     */
    protected Uri mMediaUri;
    private ArrayAdapter<String> adapter;
    /**
     * Set only from a successful server reply; it stays 0 until then and is passed to the topic
     * list as topic_id.
     */
    private int mNewTopicId;

    /**
     * Keeps the forum id in the arguments under "forum_id", so it survives the framework
     * recreating the fragment through its empty constructor.
     */
    public static NewTopicFragment newInstance(int mForumId) {
        NewTopicFragment fragment = new NewTopicFragment();
        Bundle args = new Bundle();
        args.putInt("forum_id", mForumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The id is stored as a Serializable Integer, which is why onCreateView reads it back with
        // getSerializable and a cast.
        outState.putSerializable("forum_id", mForumId);
        // Камера вернется в пересозданный фрагмент: путь к снимку должен сохраниться
        outState.putParcelable("media_uri", mMediaUri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes priority over the arguments. If the saved bundle lacks forum_id,
        // mForumId keeps its default 0 and does not fall back to the arguments.
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable("forum_id") != null) {
                mForumId = (Integer) savedInstanceState.getSerializable("forum_id");
            }
            mMediaUri = savedInstanceState.getParcelable("media_uri");
        } else {
            mForumId = getArguments().getInt("forum_id");
        }

        View rootView = inflater.inflate(R.layout.new_topic, container, false);
        // Binding must happen before any bound field is read, both here and in onActivityCreated.
        ButterKnife.bind(this, rootView);

        // A guest sees only the login prompt. The hidden form still gets its listeners in
        // onActivityCreated.
        if (!Utils.NgrUserStatic.checkIfUserIsLogged(getActivity())) {
            mPmFormWrap.setVisibility(View.GONE);
            mOnlyRegisteredMayCreateNewTopicLayout.setVisibility(View.VISIBLE);
            mOnlyRegisteredMayCreateNewTopic.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), Login.class);
                    startActivity(intent);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mCameraImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The index of the tapped item reaches mDialogListener, which handles positions 0
                // and 1.
                builder.setItems(R.array.camera_choices, mDialogListener);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        /*
        Images room
         */
        mPmImagesGrid.setExpanded(true);
        mPmImageAdapter = new PmImagesAdapter(getActivity());
        mPmImagesGrid.setAdapter(mPmImageAdapter);

        mSendPmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields need at least two characters, and the title is checked first, so one
                // tap shows at most one error. A title of "A" marks the title and sends nothing.
                if (mTopicTitle.getText().toString().length() < 2) {
                    mTopicTitle.setError("Укажите название темы!");
                } else if (mMessageText.getText().toString().length() < 2) {
                    mMessageText.setError("Укажите текст сообщения!");
                } else {
                    // Credentials come from the private preferences file, and a missing entry
                    // becomes an empty string.
                    SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", getActivity().MODE_PRIVATE);
                    // The order matters: doInBackground reads username, password, title and text
                    // as params[0] to params[3].
                    String[] postData = new String[]{
                            pref.getString("user_data_username", ""),
                            pref.getString("user_data_password", ""),
                            mTopicTitle.getText().toString(),
                            mMessageText.getText().toString()
                    };

                    // Each tap starts a new task. onPreExecute hides the send button, so no second
                    // request can start until onPostExecute shows it again.
                    new sendNewTopicTask(mPmImageAdapter.getBitmapsInAdapter()).execute(postData);
                }
            }
        });

        mGoToNewTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TopicsList.class);
                intent.putExtra("topic_id", mNewTopicId);
                startActivity(intent);
            }
        });
    }

    /**
     * which is the position of the tapped item in R.array.camera_choices: 0 takes a photo and 1
     * picks one from the gallery, while other positions do nothing. The request code passed on
     * equals that position, and onActivityResult uses it to tell the two cases apart.
     */
    protected DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0: // Take picture
                    Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Type 2 asks for a JPEG path. A null result means storage was unavailable or
                    // the folder could not be made, and in that case the camera is not started.
                    mMediaUri = getOutputMediaFileUri(2);

                    if (mMediaUri == null) {
                        Toast.makeText(getActivity(), getString(R.string.storage_access_problem), Toast.LENGTH_SHORT).show();
                    } else {
                        // With EXTRA_OUTPUT the camera writes the full picture to this uri, so
                        // onActivityResult reads the shot from mMediaUri and not from the returned
                        // intent.
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
                        startActivityForResult(takePhotoIntent, 0);
                    }
                    break;
                case 1:
                    Intent choosePhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    choosePhotoIntent.setType("image/*");

                    startActivityForResult(choosePhotoIntent, 1);
                    break;
            }
        }
    };

    /**
     * Builds, but does not create, a file path in a folder named after the app under the public
     * Pictures directory. The name is IMG_ or VID_ plus the current time as yyyyMMdd_HHmmss. Type
     * 2 gives .jpg and type 3 gives .mp4; any other type, unavailable storage or a failed mkdir
     * returns null.
     */
    private Uri getOutputMediaFileUri(int mediaType) {
        Uri mediaFileUri = null;

        if (FileHelper.isExternalStorageAvailable()) {
            String appName = getActivity().getString(R.string.app_name);
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), appName);

            // Both branches build the same name. The first runs right after the folder was
            // created, the second when the folder already exists.
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdir()) {
                    Utils.Misc.logNgr(LOG_TAG, getString(R.string.error_folder_cration));
                    Toast.makeText(getActivity(), R.string.error_folder_cration, Toast.LENGTH_LONG).show();
                } else {
                    // The timestamp has one-second resolution, so two calls within the same second
                    // produce the same file name.
                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    File mediaFile;

                    String path = mediaStorageDir.getPath() + File.separator;
                    if (mediaType == 2) {
                        mediaFile = new File(path + "IMG_" + timeStamp + ".jpg");
                    } else if (mediaType == 3) {
                        mediaFile = new File(path + "VID_" + timeStamp + ".mp4");
                    } else {
                        return mediaFileUri;
                    }

                    Utils.Misc.logNgr(LOG_TAG, "File: " + Uri.fromFile(mediaFile));
                    mediaFileUri = Uri.fromFile(mediaFile);
                }
            } else {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File mediaFile;

                String path = mediaStorageDir.getPath() + File.separator;
                if (mediaType == 2) {
                    mediaFile = new File(path + "IMG_" + timeStamp + ".jpg");
                } else if (mediaType == 3) {
                    mediaFile = new File(path + "VID_" + timeStamp + ".mp4");
                } else {
                    return mediaFileUri;
                }

                Utils.Misc.logNgr(LOG_TAG, "File: " + Uri.fromFile(mediaFile));
                mediaFileUri = Uri.fromFile(mediaFile);
            }
        }

        return mediaFileUri;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is a gallery pick, whose uri arrives in data. Any other code is treated
        // as a camera shot, whose file at mMediaUri is broadcast to the media scanner.
        FragmentActivity activity = getActivity();
        // Only RESULT_OK adds a picture. A cancel ends silently, and any other result code shows a
        // generic error.
        if (resultCode == activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data == null) {
                    Toast.makeText(getActivity(), "Ошибка! Не могу получить фотографию.", Toast.LENGTH_SHORT).show();
                } else {
                    mMediaUri = data.getData();
                }
            } else {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(mMediaUri);
                getActivity().sendBroadcast(mediaScanIntent);
            }

            // mMediaUri can still be null here, for example when a gallery result came back
            // without data; then nothing is added.
            if (mMediaUri != null) {
                byte[] uploadBytes = FileHelper.getByteArrayFromFile(getActivity(), mMediaUri);

                // The code treats a null array as an unreadable file and adds nothing.
                if (uploadBytes != null) {
                    // The picture is reduced and re-encoded as JPEG before decoding, so the
                    // adapter holds the smaller bitmap that will later be uploaded.
                    byte[] jpegBytes = FileHelper.reduceImageAsJpegForUpload(uploadBytes);
                    Bitmap incMap = BitmapFactory.decodeByteArray(jpegBytes, 0, jpegBytes.length);

                    mPmImageAdapter.addBitmap(incMap);
                    // Without this notification the grid would not show the new picture.
                    mPmImageAdapter.notifyDataSetChanged();
                }
            }
        } else {
            if (resultCode != activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Ошибка!", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * One instance runs per send. It records the files it writes in mFilesList so they can be
     * deleted after a successful post.
     */
    class sendNewTopicTask extends AsyncTask<String, Void, JSONObject> {
        private ArrayList<Bitmap> mBitmapsList = new ArrayList<>();
        private ArrayList<File> mFilesList = new ArrayList<>();

        public sendNewTopicTask(ArrayList<Bitmap> incBitmapsList) {
            // The given list replaces the empty default.
            mBitmapsList = incBitmapsList;
        }

        @Override
        protected void onPreExecute() {
            // Показываем крутилку
            mSendingMessageIndicator.setVisibility(View.VISIBLE);
            // Прячем кнопку публикации
            mSendPmButton.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String charset = "UTF-8";
            String requestURL = "https://www.forum-app.example/android/ngr.php?ajax&realm=common&action=newTopic";

            try {
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addHeaderField("User-Agent", "NGR APP");

                // lg and pw carry the saved username and password; the fields are encoded with the
                // UTF-8 charset given above.
                multipart.addFormField("lg", params[0]);
                multipart.addFormField("pw", params[1]);
                multipart.addFormField("topic_title", params[2]);
                multipart.addFormField("post_text", params[3]);
                multipart.addFormField("forum_id", String.valueOf(mForumId));

                // Each bitmap is saved under IMG_PM_NGR_ plus its position, and that name is also
                // the form part's field name. Three pictures give IMG_PM_NGR_0, IMG_PM_NGR_1 and
                // IMG_PM_NGR_2.
                if (mBitmapsList.size() > 0) {
                    int i = 0;

                    for (Bitmap bitmap : mBitmapsList) {
                        String fileName = "IMG_PM_NGR_" + String.valueOf(i);
                        File file = FileHelper.saveBitmap(getActivity(), fileName, bitmap);
                        mFilesList.add(file);

                        multipart.addFilePart(fileName, file);

                        i++;
                    }
                }

                // Returns the parsed JSON reply. An I/O failure or a reply that is not JSON is
                // logged and becomes null, which onPostExecute treats as a failed send.
                return multipart.finishWithJson();
            } catch (IOException ex) {
                Utils.Misc.logNgr(LOG_TAG, ex.getMessage());
            } catch (JSONException e) {
                Utils.Misc.logNgr(LOG_TAG, e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject sResponse) {
            // The user may have left the form before the answer came.
            if (!isAdded()) return;
            try {
                if (sResponse != null) {
                    Utils.Misc.logNgr(LOG_TAG, "SERVER REPLIED:");
                    Utils.Misc.logNgr(LOG_TAG, sResponse.toString());

                    // Прячем крутилку
                    mSendingMessageIndicator.setVisibility(View.GONE);
                    // Показываем кнопку публикации
                    mSendPmButton.setVisibility(View.VISIBLE);

                    // A non-empty error_msg takes priority: it is shown and the form stays open
                    // for another try.
                    if (sResponse.has("error_msg") && !sResponse.getString("error_msg").isEmpty()) {
                        Toast.makeText(getActivity(), sResponse.getString("error_msg"), Toast.LENGTH_LONG).show();
                    } else {
                        // Success requires new_topic_data. A reply with neither error_msg nor
                        // new_topic_data only restores the button, without any message.
                        if (sResponse.has("new_topic_data")) {
                            JSONObject newsTopicData = sResponse.getJSONObject("new_topic_data");
                            mNewTopicId = newsTopicData.getInt("topic_id");

                            mPmFormWrap.setVisibility(View.GONE);
                            mPmSuccessful.setVisibility(View.VISIBLE);

                            // Если было файлов, удаляем их!
                            if (mFilesList.size() > 0) {
                                for (File file : mFilesList) {
                                    file.delete();
                                }
                            }
                        }
                    }
                } else {
                    // Связи нет или ответ не разобран: прячем крутилку, возвращаем кнопку
                    mSendingMessageIndicator.setVisibility(View.GONE);
                    mSendPmButton.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), getString(R.string.exception_message), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // A missing or non-integer topic_id throws JSONException above and ends up here,
                // after the spinner has already been hidden and the button shown.
                Toast.makeText(getActivity(), getString(R.string.exception_message), Toast.LENGTH_LONG).show();
                Utils.Misc.logNgr(LOG_TAG, e.getMessage());
            }
        }
    }
}
