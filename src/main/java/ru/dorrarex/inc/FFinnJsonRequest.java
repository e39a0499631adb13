package ru.dorrarex.inc;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import ru.dorrarex.AppController;

/**
 * A JsonObjectRequest that queues itself on the app's queue. These are non-idempotent POSTs, so
 * they get a 20 s timeout and no retry, like the plain JsonObjectRequests elsewhere.
 */
public class FFinnJsonRequest extends JsonObjectRequest {

    public FFinnJsonRequest(int method, String url, JSONObject jsonRequest,
                            Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void commitRequest(String tag) {
        AppController.getInstance().addToRequestQueue(this, tag);
    }
}
