package ru.dorrarex.frags;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.inc.Utils;

/**
 * Search results: the list, paging and rows of MyAdsFragment, fed by objavl_list_json with the
 * search params the form or a saved filter left in AppController.
 */
public class SearchAdsFragment extends MyAdsFragment {

    public SearchAdsFragment() {
        mUrl = Utils.Urls.OBJAVL_LIST_JSON;
        mTitle = "Результаты поиска";
    }

    public static SearchAdsFragment newInstance() {
        SearchAdsFragment fragment = new SearchAdsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // A copy, so the page and user id added for each request stay out of the shared search params.
    @Override
    protected JSONObject newRequestParams() throws JSONException {
        return new JSONObject(AppController.getInstance().getSearchParams().toString());
    }
}
