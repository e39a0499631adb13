/*
 * Shows the signed-in user's profile as an editable form, lets the user attach a photo from files
 * or the camera, and posts the form to a server. onCreateView inflates the layout and binds the
 * views. fillForm then copies the shared user model from AppController into the views and wires
 * the click handlers. Picked photos come back through onActivityResult into mCurrentPhotoBitmap,
 * and the delete control clears both the bitmap and the stored URL. Save gathers the views into a
 * string map and runs sendTask, which uploads it off the UI thread. On success it writes the form
 * values back into the same shared user object.
 */
package ru.dorrarex.frags;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.R;
import ru.dorrarex.adapter.DorrarexSpinnerAdapter;
import ru.dorrarex.inc.FileHelper;
import ru.dorrarex.inc.MultipartUtility;
import ru.dorrarex.inc.TakePhoto;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.DorrarexUser;

public class PCabFragment extends Fragment {

    final String LOG_TAG = PCabFragment.class.getSimpleName();
    private View fView;

    @Bind(R.id.usernameValue)
    TextView mUsernameValue;
    @Bind(R.id.userFIOLabel)
    TextView mUserFIOLabel;
    @Bind(R.id.userType)
    Spinner mUserTypeSpinner;
    @Bind(R.id.userFIO)
    EditText mUserFIO;
    @Bind(R.id.userAgencyWrap)
    LinearLayout mUserAgencyWrap;
    @Bind(R.id.userAgency)
    Spinner mUserAgencySpinner;
    @Bind(R.id.userAddress)
    EditText mUserAddress;
    @Bind(R.id.userPhone)
    EditText mUserPhone;
    @Bind(R.id.userEmail)
    EditText mUserEmail;
    @Bind(R.id.userShowEmail)
    CheckBox mUserShowEmail;
    @Bind(R.id.userICQ)
    EditText mUserICQ;
    @Bind(R.id.userText)
    EditText mUserText;
    /**
     * Shows the photo already stored on the server, loaded from its URL with mImageLoader.
     */
    @Bind(R.id.photoImageViewThumbNetwork)
    NetworkImageView mPhotoImageViewThumbNetwork;
    /**
     * Shows a photo just picked or taken that has not been uploaded yet; onActivityResult hides
     * the network view in its favour.
     */
    @Bind(R.id.photoImageViewThumb)
    ImageView mPhotoImageViewThumb;
    @Bind(R.id.userPhotoThroughFilesystem)
    ImageButton mUserPhotoThroughFilesystem;
    @Bind(R.id.userPhotoThroughCamera)
    ImageButton mUserPhotoThroughCamera;
    @Bind(R.id.userPhotoThroughFilesystemLabel)
    TextView mUserPhotoThroughFilesystemLabel;
    @Bind(R.id.userPhotoThroughCameraLabel)
    TextView mUserPhotoThroughCameraLabel;
    @Bind(R.id.userAdsContacts)
    EditText mUserAdsContacts;
    @Bind(R.id.userAdsShowSite)
    CheckBox mUserAdsShowSite;
    @Bind(R.id.saveOptionsBtn)
    Button mSaveOptionsBtn;
    @Bind(R.id.sendingIndicator)
    ProgressBar mSendingIndicator;
    @Bind(R.id.photoImageWrap)
    FrameLayout mPhotoImageWrap;
    @Bind(R.id.deleteImage)
    ImageView mDeleteImage;

    ImageLoader mImageLoader;
    /**
     * Shared object from AppController, not a copy made here: a successful save updates it in
     * place.
     */
    DorrarexUser mDorrarexUser;
    DorrarexSpinnerAdapter mUserTypesAdapter;
    DorrarexSpinnerAdapter mAgenciesAdapter;
    /**
     * New photo to upload; null means no new photo is attached.
     */
    Bitmap mCurrentPhotoBitmap;
    TakePhoto mTakePhoto;
    /**
     * URL of the existing photo, sent as user_photo_url. It stays null when the profile had no
     * image and becomes "" after delete.
     */
    String mCurrentPhotoUrl;



    public static PCabFragment newInstance() {
        PCabFragment fragment = new PCabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs AppController to exist already, because the image loader is taken at construction,
     * before any view is made.
     */
    public PCabFragment() {
        mImageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fView = inflater.inflate(R.layout.fr_pcab, container, false);
        // Binding must come before fillForm, which writes into the bound views.
        ButterKnife.bind(this, fView);

        fillForm();

        return fView;
    }

    private void fillForm() {
        String userTitle = "";
        // The username is read from preferences, not from the user model; a missing key leaves the
        // empty default.
        SharedPreferences prefs = getActivity().getSharedPreferences("dom72_user_data", getActivity().MODE_PRIVATE);
        userTitle = prefs.getString("user_data_username", userTitle);

        mDorrarexUser = AppController.getInstance().getDorrarexUser();
        if (mDorrarexUser == null) {
            // The home screen has not loaded the profile (yet): there is nothing to show or save.
            Toast.makeText(getActivity(), getString(R.string.exception_message), Toast.LENGTH_LONG).show();
            // The return that follows matters: without it the views would be filled from a null
            // user.
            getActivity().finish();
            return;
        }

        mUsernameValue.setText(userTitle);

        mUserTypesAdapter = new DorrarexSpinnerAdapter(getActivity(), AppController.getInstance().getSpinnerItemUserTypesAsInterface());
        mUserTypeSpinner.setAdapter(mUserTypesAdapter);
        // The user model stores the type id, so the adapter maps that id to a list position for
        // the spinner.
        mUserTypeSpinner.setSelection(mUserTypesAdapter.getPositionById(mDorrarexUser.getUserType()));
        mUserTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the agency choice only applies to user type 2
                mUserAgencyWrap.setVisibility(id == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The red asterisk marks the name field as required; the label is built here with HTML
        // rather than taken from the layout.
        mUserFIOLabel.setText(Html.fromHtml("Ф.И.О. (название организации): <font color=\"#FF0000\">*</font>"));
        mUserFIO.setText(mDorrarexUser.getUserName());

        mAgenciesAdapter = new DorrarexSpinnerAdapter(getActivity(), AppController.getInstance().getSpinnerItemAgenciesAsInterface());
        mUserAgencySpinner.setAdapter(mAgenciesAdapter);
        // The agency is preselected even when it stays hidden, so its selected id is still sent on
        // save.
        mUserAgencySpinner.setSelection(mAgenciesAdapter.getPositionById(mDorrarexUser.getUserAgencyId()));
        // Type 2 is the same value the spinner listener uses to show the agency block; other types
        // leave the layout's default visibility.
        if (mDorrarexUser.getUserType() == 2) {
            mUserAgencyWrap.setVisibility(View.VISIBLE);
        }

        mUserAddress.setText(mDorrarexUser.getUserAddress());
        mUserPhone.setText(mDorrarexUser.getUserPhone());
        mUserEmail.setText(mDorrarexUser.getUserEmail());
        // Only 1 ticks the box; any other value leaves the layout's default state.
        if (mDorrarexUser.getUserShowEmail() == 1) {
            mUserShowEmail.setChecked(true);
        }
        mUserICQ.setText(mDorrarexUser.getUserIcq());
        mUserText.setText(mDorrarexUser.getUserText());
        mUserAdsContacts.setText(mDorrarexUser.getUserAdsContacts());
        if (mDorrarexUser.getUserAdsShowSite() == 1) {
            mUserAdsShowSite.setChecked(true);
        }

        // An empty URL means no photo, and the wrapper stays hidden; the user model must return a
        // non-null string here.
        if (!mDorrarexUser.getUserImage().isEmpty()) {
            mPhotoImageWrap.setVisibility(View.VISIBLE);
            mPhotoImageViewThumbNetwork.setVisibility(View.VISIBLE);
            mPhotoImageViewThumbNetwork.setImageUrl(mDorrarexUser.getUserImage(), mImageLoader);

            mCurrentPhotoUrl = mDorrarexUser.getUserImage();
        }

        // Handlers are wired only after the user model is known to be present.
        initTakeChoosePhotos();
        initDeleteImage();
        initSaveOptions();
    }

    private void initDeleteImage() {
        mDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing both values means the next save sends an empty URL and no file part.
                mCurrentPhotoUrl = "";
                mCurrentPhotoBitmap = null;
                mPhotoImageWrap.setVisibility(View.GONE);
            }
        });
    }

    private void initSaveOptions() {
        mSaveOptionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snapshot of the form at the moment of the click; later edits do not change a
                // save already running.
                Map<String, String> data = new HashMap<>();

                data.put("user_id", String.valueOf(mDorrarexUser.getUserId()));
                // getSelectedItemId returns the adapter's item id, not the position, matching the
                // ids the user model stores.
                data.put("user_type", String.valueOf(mUserTypeSpinner.getSelectedItemId()));
                data.put("user_name", mUserFIO.getText().toString());
                data.put("user_agency_id", String.valueOf(mUserAgencySpinner.getSelectedItemId()));
                data.put("user_address", mUserAddress.getText().toString());
                data.put("user_phone", mUserPhone.getText().toString());
                data.put("user_email", mUserEmail.getText().toString());
                data.put("user_show_email", mUserShowEmail.isChecked() ? "1" : "0");
                data.put("user_icq", mUserICQ.getText().toString());
                data.put("user_text", mUserText.getText().toString());
                data.put("user_ads_contacts", mUserAdsContacts.getText().toString());
                data.put("user_ads_show_site", mUserAdsShowSite.isChecked() ? "1" : "0");
                data.put("user_photo_url", mCurrentPhotoUrl);

                // Holds at most one bitmap, and holds none when no new photo was picked.
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                if (mCurrentPhotoBitmap != null) {
                    bitmaps.add(mCurrentPhotoBitmap);
                }

                Utils.Misc.logNgr(LOG_TAG, data.toString());
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                new sendTask(bitmaps).execute(data);
            }
        });
    }

    /**
     * Request code 1 is used for choosing a file and 0 for the camera. The icon and its label
     * start the same request.
     */
    private void initTakeChoosePhotos() {
        mTakePhoto = new TakePhoto(getActivity());
        mUserPhotoThroughFilesystem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null intent means TakePhoto could not prepare the request, so nothing is
                // started.
                Intent choosePhotoIntent = mTakePhoto.choosePhoto();
                if (choosePhotoIntent != null) {
                    startActivityForResult(choosePhotoIntent, 1);
                }
            }
        });
        mUserPhotoThroughFilesystemLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent choosePhotoIntent = mTakePhoto.choosePhoto();
                if (choosePhotoIntent != null) {
                    startActivityForResult(choosePhotoIntent, 1);
                }
            }
        });
        mUserPhotoThroughCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePhotoIntent = mTakePhoto.takePicture();
                if (takePhotoIntent != null) {
                    startActivityForResult(takePhotoIntent, 0);
                }
            }
        });
        mUserPhotoThroughCameraLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePhotoIntent = mTakePhoto.takePicture();
                if (takePhotoIntent != null) {
                    startActivityForResult(takePhotoIntent, 0);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to TakePhoto whatever its code, and its bitmap then replaces the
        // current one, including with null.
        mTakePhoto.processOnActivityResult(requestCode, resultCode, data);
        mCurrentPhotoBitmap = mTakePhoto.getBitmap();
        if (mCurrentPhotoBitmap != null) {
            mPhotoImageWrap.setVisibility(View.VISIBLE);
            mPhotoImageViewThumb.setImageBitmap(mCurrentPhotoBitmap);
            mPhotoImageViewThumb.setVisibility(View.VISIBLE);
            // The stored URL is still kept and sent, alongside the new photo as a file part.
            mPhotoImageViewThumbNetwork.setVisibility(View.GONE);
        } else {
            Utils.Misc.logNgr(LOG_TAG, "Bitmap IS NULLLLL :)");
        }
    }

    /**
     * Inner, non-static task: it reads and writes the fragment's views and user object from its
     * UI-thread callbacks.
     */
    class sendTask extends AsyncTask<Map<String, String>, Void, JSONObject> {
        private ArrayList<Bitmap> mBitmapsList = new ArrayList<>();
        private ArrayList<File> mFilesList = new ArrayList<>();

        public sendTask(ArrayList<Bitmap> bitmapsList) {
            super();
            mBitmapsList = bitmapsList;
        }

        @Override
        protected void onPreExecute() {
            // The save button is hidden while the request runs, so a second save cannot start
            // until onPostExecute restores it.
            mSendingIndicator.setVisibility(View.VISIBLE);
            mSaveOptionsBtn.setVisibility(View.GONE);
        }

        @Override
        protected JSONObject doInBackground(Map<String, String>... params) {
            String charset = "UTF-8";

            try {
                String requestURL = "https://www.realty-portal.example/android/objavl.php?ajax&mode=save_options_post";
                MultipartUtility multipart = new MultipartUtility(requestURL, charset);

                multipart.addHeaderField("User-Agent", "DORRAREX APP");

                // Each map entry becomes one text form field, value as-is.
                for (Map.Entry<String, String> entry : params[0].entrySet()) {
                    multipart.addFormField(entry.getKey(), entry.getValue());
                }

                if (mBitmapsList.size() > 0) {
                    int i=0;
                    for (Bitmap bitmap : mBitmapsList) {
                        // Parts are named dorrarexImage_0, dorrarexImage_1 and so on; the same
                        // name is used for the saved file.
                        String fileName = "dorrarexImage_" + i;
                        // Writing the bitmap uses getActivity, so the fragment must still be
                        // attached when this runs.
                        File file = FileHelper.saveBitmap(getActivity(), fileName, bitmap);
                        mFilesList.add(file);
                        multipart.addFilePart(fileName, file);
                        i++;
                    }
                }

                // Returns the server reply parsed as JSON.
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
            // Messages go through the application: the screen may have been left before the answer.
            try {
                // The button comes back before the reply is checked, so it returns on success, on
                // a server error and on a failure alike.
                mSendingIndicator.setVisibility(View.GONE);
                mSaveOptionsBtn.setVisibility(View.VISIBLE);

                if (sResponse != null) {
                    Utils.Misc.logNgr(LOG_TAG, "SERVER REPLIED:");
                    Utils.Misc.logNgr(LOG_TAG, sResponse.toString());

                    // A non-empty error_msg is shown as-is and leaves the user object unchanged.
                    if (sResponse.has("error_msg") && !sResponse.getString("error_msg").isEmpty()) {
                        Toast.makeText(AppController.getInstance(), sResponse.getString("error_msg"), Toast.LENGTH_LONG).show();
                    } else {
                        // On success the shared user gets the values from the views, which may
                        // differ from what was sent if they were edited during the request. The
                        // long ids are cast to int.
                        mDorrarexUser.setUserType((int) mUserTypeSpinner.getSelectedItemId());
                        mDorrarexUser.setUserName(mUserFIO.getText().toString());
                        mDorrarexUser.setUserAgencyId((int) mUserAgencySpinner.getSelectedItemId());
                        mDorrarexUser.setUserAddress(mUserAddress.getText().toString());
                        mDorrarexUser.setUserPhone(mUserPhone.getText().toString());
                        mDorrarexUser.setUserEmail(mUserEmail.getText().toString());
                        mDorrarexUser.setUserShowEmail(mUserShowEmail.isChecked() ? 1 : 0);
                        mDorrarexUser.setUserIcq(mUserICQ.getText().toString());
                        mDorrarexUser.setUserText(mUserText.getText().toString());
                        mDorrarexUser.setUserAdsContacts(mUserAdsContacts.getText().toString());
                        mDorrarexUser.setUserAdsShowSite(mUserAdsShowSite.isChecked() ? 1 : 0);
                        // A reply without userImage throws here, after the fields above are
                        // already set. The catch below then shows the error instead of msg.
                        mDorrarexUser.setUserImage(sResponse.getString("userImage"));

                        Toast.makeText(AppController.getInstance(), sResponse.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // No answer or an unreadable one: nothing was saved.
                    Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.exception_message), Toast.LENGTH_LONG).show();
                }
            } catch(Exception e) {
                // Any exception, including a missing msg key, ends with its message shown to the
                // user and logged.
                Toast.makeText(AppController.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
                Utils.Misc.logNgr(LOG_TAG, e.getMessage());
            }
        }
    }
}
