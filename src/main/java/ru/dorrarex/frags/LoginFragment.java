/*
 * Shows either a login form or the signed-in user's avatar and greeting, and switches between the
 * two. onCreateView inflates the layout, binds the views and reads the stored user id from the
 * "dom72_user_data" preferences to choose which state to show. login posts the typed credentials
 * as JSON. On a reply with an empty error_msg it fetches the avatar, stores the user data through
 * saveUserDataInPrefs and opens Main. logout overwrites the same preferences with blank values and
 * shows the form again, so that preferences file and its keys are the state these paths share.
 */
package ru.dorrarex.frags;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.Main;
import ru.dorrarex.R;
import ru.dorrarex.inc.FFinnImageRequest;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.AppMenu;
import ru.dorrarex.model.AppMenuActions;

/**
 * The view fields stay null until onCreateView binds them, so every method that touches them needs
 * the view to have been created first.
 */
public class LoginFragment extends Fragment {
    // EditText views for the login form
    @Bind(R.id.login)
    EditText mLogin;
    @Bind(R.id.password)
    EditText mPassword;
    @Bind(R.id.btnLogin)
    Button mBtnLogin;
    @Bind(R.id.btnLogout)
    Button mBtnLogout;
    @Bind(R.id.loginProgress)
    ProgressBar mLoginProgress;
    @Bind(R.id.login_label)
    TextView mLoginLabel;
    @Bind(R.id.password_label)
    TextView mPasswordLabel;
    @Bind(R.id.userAvatar)
    ImageView mUserAvatar;
    @Bind(R.id.userName)
    TextView mUserName;

    // Create Tag for this fragment
    final String LOG_TAG = LoginFragment.class.getSimpleName();

    //Main view of the fragment
    private View fView;

    /**
     * Attaches an empty argument bundle; the fragment never reads any arguments.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fView = inflater.inflate(R.layout.fr_login, container, false);
        // Bind fields with ButterKnife
        ButterKnife.bind(this, fView);

        // A positive stored user id means a user is signed in. logout stores 0, so the next time
        // the view is created the form stays: id 0 shows the form, id 17 shows the avatar and
        // greeting.
        SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);
        int userID = pref.getInt("user_data_user_id", 0);
        if (userID > 0) {
            String userAvatarText = pref.getString("user_data_avatar", "");
            String userNameText = pref.getString("user_data_username", "");
            initLoggedInLayout(userAvatarText, userNameText);
        }
        // Set in both states: after a logout the same form logs in again.
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                login();
            }
        });
        return fView;
    }

    /**
     * Hides the five form views and shows the avatar that Utils.NgrUserStatic.setAvatar loads
     * through the activity, a greeting with the given name and the logout button. The login button
     * keeps its listener, so logout only has to make the form visible again.
     */
    public void initLoggedInLayout(String userAvatarText, String userNameText) {
        mBtnLogin.setVisibility(View.GONE);
        mLogin.setVisibility(View.GONE);
        mPassword.setVisibility(View.GONE);
        mLoginLabel.setVisibility(View.GONE);
        mPasswordLabel.setVisibility(View.GONE);
        // Draw user info
        mUserAvatar.setVisibility(View.VISIBLE);
        Utils.NgrUserStatic.setAvatar(getActivity(), mUserAvatar);
        mUserName.setVisibility(View.VISIBLE);
        mUserName.setText( "Добро пожаловать, " + userNameText + "!" );
        int userID = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE).getInt("user_data_user_id", 0);
        // Show logout button
        mBtnLogout.setVisibility(View.VISIBLE);
        mBtnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Clears the stored session by writing a false status, empty strings and zeros, so the user id
     * check in onCreateView fails next time. It then sets every visibility to the opposite of what
     * initLoggedInLayout sets.
     */
    public void logout() {
        saveUserDataInPrefs(false, "", "", "", 0, 0);
        // Show login form, hide user info and logout button
        mBtnLogin.setVisibility(View.VISIBLE);
        mLogin.setVisibility(View.VISIBLE);
        mPassword.setVisibility(View.VISIBLE);
        mLoginLabel.setVisibility(View.VISIBLE);
        mPasswordLabel.setVisibility(View.VISIBLE);
        mUserAvatar.setVisibility(View.GONE);
        mUserName.setVisibility(View.GONE);
        mBtnLogout.setVisibility(View.GONE);
        // The cast requires the host activity to be an AppCompatActivity; any other host would
        // throw ClassCastException here.
        AppMenuActions.addMenuClick((AppCompatActivity) getActivity(), AppMenu.ENTER_OR_NICKNAME);
    }

    /**
     * Hides the button and shows the progress bar until one of the two listeners answers. Both
     * listeners restore them before doing anything else.
     */
    public void login() {
        buttonProgressBarStatus(View.GONE, View.VISIBLE);
        final String loginStr = mLogin.getText().toString();
        final String passwordStr = mPassword.getText().toString();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("login", loginStr);
            jsonBody.put("password", passwordStr);
        } catch (JSONException e1) {
        }

        String url = "https://www.citysite.example/android/ngr.php?ajax&realm=common&action=login";
        Utils.Misc.logNgr(LOG_TAG, "http://www.classifieds.example/android/objavl.php?ajax&mode=login");

        FFinnJsonRequest fFinnJsonRequest = new FFinnJsonRequest(Request.Method.POST, url, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The screen was left before the answer: nothing to show it on.
                        if (!isAdded()) return;
                        Utils.Misc.logNgr(LOG_TAG, response.toString());
                        // Restores the button before parsing, so the form is usable again even if
                        // parsing below throws.
                        buttonProgressBarStatus(View.VISIBLE, View.GONE);
                        try {
                            final String error = response.getString("error_msg").toString();
                            // An empty error_msg is the success case; any other text is shown in a
                            // dialog with a retry prompt. A reply that lacks error_msg, username,
                            // user_avatar or user_id throws JSONException and ends in the generic
                            // message.
                            if (error.equals("")) {
                                getAvatarFromNgrServerAndSaveToFile(response.getString("user_avatar").toString());
                                // Reset adsCount
                                AppController.getInstance().setAdsNumTotal(0);
                                // Stores the typed password together with the server's username,
                                // avatar URL and id, and the current time in milliseconds as the
                                // last login time.
                                saveUserDataInPrefs(true, response.getString("username").toString(), passwordStr, response.getString("user_avatar").toString(), response.getInt("user_id"), System.currentTimeMillis());
                                Toast.makeText(getActivity(), "Вход осуществлен", Toast.LENGTH_SHORT).show();
                                // Success opens Main; this fragment does not switch its own layout
                                // to the signed-in state.
                                startActivity(new Intent(getActivity(), Main.class));
                            } else {
                                // Show error. Ex.: wrong password
                                Utils.ErrorDialogFragment erorDialogFragment = new Utils.ErrorDialogFragment(getActivity());
                                erorDialogFragment.mErrorMessage.append(error + ". Попробуйте еще раз.");
                                erorDialogFragment.show(getActivity().getSupportFragmentManager(), "Ошибка при входе");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.Misc.showMessage(getActivity(), getString(R.string.exception_message));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as in onResponse: without an attached activity, getActivity returns
                // null in the calls below.
                if (!isAdded()) return;
                buttonProgressBarStatus(View.VISIBLE, View.GONE);
                Utils.ErrorDialogFragment erorDialogFragment = new Utils.ErrorDialogFragment(getActivity());
                String errorMessage = error.getMessage();
                // A message that mentions "unreachable" gets a connectivity hint; any other
                // message is shown as it is, followed by the retry text.
                if (errorMessage != null && errorMessage.contains("unreachable")) {
                    erorDialogFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте войти еще раз.");
                } else {
                    erorDialogFragment.mErrorMessage.append(errorMessage + ". Попробуйте еще раз.");
                }
                erorDialogFragment.show(getActivity().getSupportFragmentManager(), "Ошибка при входе");
            }
        }
        );
        fFinnJsonRequest.commitRequest("login");
    }

    /**
     * Writes all seven keys in one commit, which blocks until they are written, so the values are
     * in place before login starts Main or logout shows the form. The avatar-on-disk flag is reset
     * to false on every call, for login and logout alike.
     */
    public void saveUserDataInPrefs(boolean logged_status, String username, String password, String useravatar, int user_id, long last_time_logged) {
        SharedPreferences pref = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean("user_data_logged_status", logged_status);  // Last login status
        e.putString("user_data_username", username);  // Last time username
        e.putString("user_data_password", password);  // Last time password
        e.putString("user_data_avatar", useravatar);  // Last time user avatar
        e.putInt("user_data_user_id", user_id);
        e.putLong("user_data_last_time_logged", last_time_logged);
        e.putBoolean("ngr_user_avatar_saved_on_disk", false);  // Avatar is not saved on disk yet
        e.commit();
    }

    /**
     * Both parameters are View visibility constants, button first. login passes (GONE, VISIBLE)
     * while it waits, and both listeners pass (VISIBLE, GONE) when it is done.
     */
    public void buttonProgressBarStatus(int buttonStatus, int progressBarStatus) {
        mLoginProgress.setVisibility(progressBarStatus);
        mBtnLogin.setVisibility(buttonStatus);
    }

    /**
     * Requests the bitmap at the given URL under the tag "load_ngr_user_avatar". When it arrives,
     * it is handed to Utils.NgrUserStatic.storeAvatar together with the current activity.
     */
    public void getAvatarFromNgrServerAndSaveToFile(String avatarUrl) {
        Utils.Misc.logNgr(LOG_TAG, "getAvatarFromNgrServerAndSaveToFile Start");
        FFinnImageRequest fFinnImageRequest = new FFinnImageRequest(avatarUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap image) {
                        // After we load avatar we need to save it to file located on device
                        Utils.NgrUserStatic.storeAvatar(getActivity(), image) ;
                    }
                }, 0, 0,
                ImageView.ScaleType.FIT_XY, Bitmap.Config.ARGB_8888
        );
        fFinnImageRequest.commitRequest("load_ngr_user_avatar");
    }

}
