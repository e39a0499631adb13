/*
 * getData sets the favourites count at once from local storage, then chains up to two POSTs:
 * ADS_NUM for the total and, when a user id is stored, USER_FORM_OPTIONS for the profile. On the
 * second step the total is published from the profile request's success or error callback, carried
 * along as a parameter. If the first request fails, or its reply has no adsNum, the total is left
 * as it was and no profile is requested.
 */
package ru.dorrarex.inc;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.model.DorrarexUser;

/**
 * Loads what the main screen's badges show: the site's ads total, the logged-in user's profile
 * and the count of locally stored favourites. MainFragment waits for a non-zero total and then
 * reads the user, so the total is set only after the user has been loaded (or has failed to load).
 */
public class CommonData {

    private static final String LOG_TAG = CommonData.class.getSimpleName();

    /**
     * Used only as the Context for reading the stored user id and the favourites.
     */
    private Activity mActivity;

    public CommonData(Activity activity) {
        mActivity = activity;
    }

    public void getData() {
        final int userId = Utils.NgrUserStatic.getUserId(mActivity);

        // Counted from shared preferences with no network call, so this badge is ready before
        // either request returns.
        AppController.getInstance().setFavorAdsNum(new FavorAds().getFavorAdsNum(mActivity));
        // Clears an earlier profile only when no one is logged in. A logged-in user's previous
        // profile stays until the new one is parsed.
        if (userId <= 0) {
            AppController.getInstance().setDorrarexUser(null);
        }

        JSONObject jsonBody = new JSONObject();
        try {
            // The id is always sent, 0 or negative included, as a string.
            jsonBody.put("user_id", String.valueOf(userId));
        } catch (JSONException e) {
            Utils.Misc.logNgr(LOG_TAG, e.getMessage());
        }

        new FFinnJsonRequest(Request.Method.POST, Utils.Urls.ADS_NUM, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int adsNum = response.getInt("adsNum");
                            // With a user, publishing the total is deferred to loadUser, which
                            // sets it after the profile step whatever the outcome.
                            if (userId > 0) {
                                loadUser(userId, adsNum);
                            } else {
                                AppController.getInstance().setAdsNumTotal(adsNum);
                            }
                        } catch (JSONException e) {
                            // A reply without an integer adsNum lands here, so neither the total
                            // nor the user is updated.
                            Utils.Misc.logNgr(LOG_TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf handles a null error message. The total and the profile both keep
                // their previous values.
                Utils.Misc.logNgr(LOG_TAG, String.valueOf(error.getMessage()));
            }
        }).commitRequest("getAdsNum");
    }

    /**
     * adsNum is passed through so that it can be published only once this request has finished.
     */
    private void loadUser(int userId, final int adsNum) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", String.valueOf(userId));
        } catch (JSONException e) {
            Utils.Misc.logNgr(LOG_TAG, e.getMessage());
        }

        new FFinnJsonRequest(Request.Method.POST, Utils.Urls.USER_FORM_OPTIONS, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString throws when error_msg is missing, which skips the profile
                            // update but still reaches the total below.
                            String error = response.getString("error_msg");
                            if (error.isEmpty()) {
                                AppController.getInstance().setDorrarexUser(
                                        parseUser(response.getJSONObject("user")));
                            } else {
                                Utils.Misc.logNgr(LOG_TAG, error);
                            }
                        } catch (JSONException e) {
                            Utils.Misc.logNgr(LOG_TAG, e.getMessage());
                        }
                        // Outside the try, so the total is published even when error_msg is set or
                        // parsing failed.
                        AppController.getInstance().setAdsNumTotal(adsNum);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.Misc.logNgr(LOG_TAG, String.valueOf(error.getMessage()));
                // A failed profile request also publishes the total, so the wait on the main
                // screen ends on failure too.
                AppController.getInstance().setAdsNumTotal(adsNum);
            }
        }).commitRequest("getUserData");
    }

    /**
     * Any missing key, or a value that cannot be read as the requested type, throws JSONException.
     * loadUser catches it and leaves the stored profile unchanged. The argument order must match
     * the DorrarexUser constructor exactly.
     */
    private static DorrarexUser parseUser(JSONObject user) throws JSONException {
        return new DorrarexUser(
                user.getInt("ads_num_user"),
                user.getInt("filters_num"),
                user.getString("user_ads_contacts"),
                user.getInt("user_ads_show_site"),
                user.getString("user_address"),
                user.getString("user_email"),
                user.getInt("agency_id"),
                user.getString("user_hide_special"),
                user.getString("user_agency_link"),
                user.getInt("user_id"),
                user.getString("user_money"),
                user.getString("user_image"),
                user.getString("user_rating_ngr"),
                user.getString("user_text"),
                user.getInt("user_type"),
                user.getInt("user_ads_auto_add"),
                user.getString("agency_title"),
                user.getInt("user_show_email"),
                user.getInt("user_agency_id"),
                user.getString("user_registration_time"),
                user.getInt("user_hide_banners"),
                user.getString("user_hide_special_comment"),
                user.getString("user_icq"),
                user.getString("user_rating"),
                user.getString("user_name"),
                user.getString("user_priority"),
                user.getString("user_new"),
                user.getString("user_organization"),
                user.getString("user_phone"),
                user.getString("user_index_show"),
                user.getInt("ads_favor_num_valid"));
    }
}
