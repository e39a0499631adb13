/*
 * Fetches the server's option lists in one asynchronous Volley POST and stores each list in
 * AppController under its own setter. The response handler first checks error_msg, then turns
 * eleven JSON arrays of {id, title} rows into typed items through the generic items helper and one
 * constructor reference per type. Any JSON problem is only logged, and failures never reach the
 * caller.
 */
package ru.dorrarex.inc;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.dorrarex.AppController;
import ru.dorrarex.model.SpinnerItemAgency;
import ru.dorrarex.model.SpinnerItemCommercial;
import ru.dorrarex.model.SpinnerItemFlats;
import ru.dorrarex.model.SpinnerItemHouses;
import ru.dorrarex.model.SpinnerItemPeriod;
import ru.dorrarex.model.SpinnerItemRaion;
import ru.dorrarex.model.SpinnerItemRaionForDachiLand;
import ru.dorrarex.model.SpinnerItemRazdel;
import ru.dorrarex.model.SpinnerItemRealty;
import ru.dorrarex.model.SpinnerItemRealtyType;
import ru.dorrarex.model.SpinnerItemUserType;

/**
 * Loads the option lists of the search, add-ad and profile forms from search_form_options_json
 * and hands them to AppController.
 */
public class SpinnerItemData {

    private static final String LOG_TAG = SpinnerItemData.class.getSimpleName();

    public SpinnerItemData(Activity activity) {
    }

    /**
     * Returns at once; the lists are filled later on Volley's response callback. The request body
     * is an empty JSON object.
     */
    public void getSearchFormData() {
        new FFinnJsonRequest(Request.Method.POST, Utils.Urls.SEARCH_FORM_OPTIONS_JSON, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without error_msg throws here, so none of the lists are
                            // set.
                            String error = response.getString("error_msg");
                            // A non-empty message means the server reported a failure: it is
                            // logged and the stored lists are left as they were.
                            if (!error.isEmpty()) {
                                Utils.Misc.logNgr(LOG_TAG, error);
                                return;
                            }
                            // The setters run in this order. If a later key is missing or
                            // malformed, the lists set before it are already replaced while the
                            // rest keep their old values.
                            AppController app = AppController.getInstance();
                            app.setSpinnerItemRazdels(items(response, "razdels", SpinnerItemRazdel::new));
                            app.setSpinnerItemRealty(items(response, "realty", SpinnerItemRealty::new));
                            app.setSpinnerItemRealtyTypes(items(response, "realty_types", SpinnerItemRealtyType::new));
                            app.setSpinnerItemPeriods(items(response, "periods", SpinnerItemPeriod::new));
                            app.setSpinnerItemFlats(items(response, "flats", SpinnerItemFlats::new));
                            app.setSpinnerItemHouses(items(response, "houses", SpinnerItemHouses::new));
                            app.setSpinnerItemCommercials(items(response, "commercial", SpinnerItemCommercial::new));
                            app.setSpinnerItemRaions(items(response, "raions", SpinnerItemRaion::new));
                            app.setSpinnerItemRaionsForDachiLand(items(response, "raions_dachi_land", SpinnerItemRaionForDachiLand::new));
                            app.setSpinnerItemUserTypes(items(response, "user_types", SpinnerItemUserType::new));
                            app.setSpinnerItemAgencies(items(response, "agencies", SpinnerItemAgency::new));
                        } catch (JSONException e) {
                            Utils.Misc.logNgr(LOG_TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage may be null; String.valueOf turns it into the text "null" for the
                // log.
                Utils.Misc.logNgr(LOG_TAG, String.valueOf(error.getMessage()));
            }
        }).commitRequest("getSearchFormData");
    }

    /**
     * Lets each model type be built from its two-argument (id, title) constructor, so one helper
     * serves all eleven lists.
     */
    private interface ItemMaker<T> {
        T make(int id, String title);
    }

    /** The list under key, each {id, title} made into an item. */
    private static <T> List<T> items(JSONObject response, String key, ItemMaker<T> maker) throws JSONException {
        List<T> items = new ArrayList<>();
        JSONArray rows = response.getJSONArray(key);
        for (int i = 0; i < rows.length(); i++) {
            // For example, the row {"id":2,"title":"A"} becomes maker.make(2, "A"). Items keep the
            // array's order.
            items.add(maker.make(rows.getJSONObject(i).getInt("id"), rows.getJSONObject(i).getString("title")));
        }
        return items;
    }
}
