package ru.dorrarex.inc;

import android.app.Activity;
import android.util.Log;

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

    private Activity mActivity;

    public SpinnerItemData(Activity activity) {
        mActivity = activity;
    }

    public void getSearchFormData() {
        new FFinnJsonRequest(Request.Method.POST, Utils.Urls.SEARCH_FORM_OPTIONS_JSON, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String error = response.getString("error_msg");
                            if (!error.isEmpty()) {
                                Log.d(LOG_TAG, error);
                                return;
                            }
                            AppController app = AppController.getInstance();

                            List<SpinnerItemRazdel> razdels = new ArrayList<>();
                            JSONArray rows = response.getJSONArray("razdels");
                            for (int i = 0; i < rows.length(); i++) {
                                razdels.add(new SpinnerItemRazdel(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemRazdels(razdels);

                            List<SpinnerItemRealty> realty = new ArrayList<>();
                            rows = response.getJSONArray("realty");
                            for (int i = 0; i < rows.length(); i++) {
                                realty.add(new SpinnerItemRealty(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemRealty(realty);

                            List<SpinnerItemRealtyType> realtyTypes = new ArrayList<>();
                            rows = response.getJSONArray("realty_types");
                            for (int i = 0; i < rows.length(); i++) {
                                realtyTypes.add(new SpinnerItemRealtyType(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemRealtyTypes(realtyTypes);

                            List<SpinnerItemPeriod> periods = new ArrayList<>();
                            rows = response.getJSONArray("periods");
                            for (int i = 0; i < rows.length(); i++) {
                                periods.add(new SpinnerItemPeriod(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemPeriods(periods);

                            List<SpinnerItemFlats> flats = new ArrayList<>();
                            rows = response.getJSONArray("flats");
                            for (int i = 0; i < rows.length(); i++) {
                                flats.add(new SpinnerItemFlats(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemFlats(flats);

                            List<SpinnerItemHouses> houses = new ArrayList<>();
                            rows = response.getJSONArray("houses");
                            for (int i = 0; i < rows.length(); i++) {
                                houses.add(new SpinnerItemHouses(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemHouses(houses);

                            List<SpinnerItemCommercial> commercials = new ArrayList<>();
                            rows = response.getJSONArray("commercial");
                            for (int i = 0; i < rows.length(); i++) {
                                commercials.add(new SpinnerItemCommercial(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemCommercials(commercials);

                            List<SpinnerItemRaion> raions = new ArrayList<>();
                            rows = response.getJSONArray("raions");
                            for (int i = 0; i < rows.length(); i++) {
                                raions.add(new SpinnerItemRaion(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemRaions(raions);

                            List<SpinnerItemRaionForDachiLand> raionsForDachiLand = new ArrayList<>();
                            rows = response.getJSONArray("raions_dachi_land");
                            for (int i = 0; i < rows.length(); i++) {
                                raionsForDachiLand.add(new SpinnerItemRaionForDachiLand(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemRaionsForDachiLand(raionsForDachiLand);

                            List<SpinnerItemUserType> userTypes = new ArrayList<>();
                            rows = response.getJSONArray("user_types");
                            for (int i = 0; i < rows.length(); i++) {
                                userTypes.add(new SpinnerItemUserType(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemUserTypes(userTypes);

                            List<SpinnerItemAgency> agencies = new ArrayList<>();
                            rows = response.getJSONArray("agencies");
                            for (int i = 0; i < rows.length(); i++) {
                                agencies.add(new SpinnerItemAgency(id(rows, i), title(rows, i)));
                            }
                            app.setSpinnerItemAgencies(agencies);
                        } catch (JSONException e) {
                            Log.d(LOG_TAG, e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOG_TAG, String.valueOf(error.getMessage()));
            }
        }).commitRequest("getSearchFormData");
    }

    private static int id(JSONArray rows, int i) throws JSONException {
        return rows.getJSONObject(i).getInt("id");
    }

    private static String title(JSONArray rows, int i) throws JSONException {
        return rows.getJSONObject(i).getString("title");
    }
}
