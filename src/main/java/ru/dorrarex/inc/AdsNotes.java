/*
 * Sends one POST to SAVE_ADS_NOTE with the user id from shared preferences, the ad id and the note
 * text, all as strings. A non-empty error_msg in the reply is shown to the user. A transport
 * failure is only logged, and nothing is kept on the device.
 */
package ru.dorrarex.inc;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves the current user's note on an ad on the server; the note comes back in get_ads_data.
 */
public class AdsNotes {

    final String LOG_TAG = AdsNotes.class.getSimpleName();

    public void saveNote(final Context context, int adsId, String text) {
        JSONObject jsonBody = new JSONObject();
        try {
            // Reads the id under user_data_user_id, which is 0 when nothing is stored, and sends
            // it as a string like the other fields.
            jsonBody.put("user_id", String.valueOf(context.getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE)
                    .getInt("user_data_user_id", 0)));
            jsonBody.put("ads_id", String.valueOf(adsId));
            jsonBody.put("note", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FFinnJsonRequest request = new FFinnJsonRequest(Request.Method.POST, Utils.Urls.SAVE_ADS_NOTE, jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utils.Misc.logNgr(LOG_TAG, response.toString());
                        String errorMsg = response.optString("error_msg");
                        // optString yields "" when error_msg is absent, so a reply without it
                        // counts as saved.
                        if (!errorMsg.isEmpty()) {
                            Utils.Misc.showMessage(context, errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.Misc.logNgr(LOG_TAG, "Note not saved: " + error);
                    }
                });

        // Nothing is sent until this call queues the request under the tag "saveNote".
        request.commitRequest("saveNote");
    }
}
