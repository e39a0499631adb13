/*
 * Shows the user's favourite ads in one request. onCreateView clears the kept rows and calls
 * loadObvls, which adds the user id and the favourite ids from FavorAds to AppController's search
 * parameters and POSTs them. A zero total shows the no_obvl text; otherwise rows are appended to
 * mObvlsList, the first non-empty answer swaps the spinner for the list and builds the adapter,
 * and the title shows the total. There is no paging and no in-flight flag, so each loadObvls call
 * sends a request.
 */
package ru.dorrarex.frags;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.R;
import ru.dorrarex.adapter.ObvlsAdapter;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.FavorAds;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.Obvl;

public class MyFavoriteAdsFragment extends Fragment {
    private View fView;
    private LinearLayoutManager mLayoutManager;

    @Bind(R.id.progressBar)         ProgressBar mProgressBar;
    @Bind(R.id.no_obvl)             TextView mNoObvl;
    @Bind(R.id.obvlsRecyclerView)   RecyclerView mObvlsRecyclerView;

    final String LOG_TAG = MyFavoriteAdsFragment.class.getSimpleName();

    ArrayList<Obvl> mObvlsList = new ArrayList<Obvl>(); //список объявлений

    ObvlsAdapter mObvlsListAdapter; //адаптер для списка объявлений

    /**
     * Source of the favourite ids sent as ads_ids; they are read again on each load.
     */
    FavorAds mFavorAds = new FavorAds();

    //создаем новый экземпляр фрагмента
    public static MyFavoriteAdsFragment newInstance() {
        MyFavoriteAdsFragment fragment = new MyFavoriteAdsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fr_favorites layout must hold progressBar, no_obvl and obvlsRecyclerView, all of
        // which the binder requires.
        fView = inflater.inflate(R.layout.fr_favorites, container, false);
        ButterKnife.bind(this, fView);

        // A view made again (back from the back stack) loads the whole list again, so the rows
        // kept from before go first.
        mObvlsList.clear();
        //грузим объявления
        try { loadObvls(); } catch (JSONException e) { e.printStackTrace(); }

        return fView;
    }

    //функция загрузки объявлений
    public void loadObvls() throws JSONException {

        // user_id and ads_ids are put into the object getSearchParams returns, next to whatever
        // keys it already carries.
        JSONObject mSearchParams = AppController.getInstance().getSearchParams();
        mSearchParams.put("user_id",
                String.valueOf(getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE)
                        .getInt("user_data_user_id", 0)));
        // ads_ids is whatever getFavorAdsIds returns for the current activity, fetched at each
        // call.
        mSearchParams.put("ads_ids", mFavorAds.getFavorAdsIds(getActivity()));

        //делаем запрос
        FFinnJsonRequest request = new FFinnJsonRequest(Request.Method.POST,
                "http://www.realty-board.example/android/objavl.php?ajax&mode=user_favorite_ads", mSearchParams,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logged before the isAdded check, so answers that arrive after the user left are
                // still logged.
                Utils.Misc.logNgr(LOG_TAG, response.toString());
                // The user may have left the screen before the answer came.
                if (!isAdded()) return;
                try {
                    //если объявлений нет показываем сообщение
                    if (response.has("ads_count") && response.getInt("ads_count") == 0) {
                        mNoObvl.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }else if (response.has("ads_rows")) {
                        JSONArray obvls = response.getJSONArray("ads_rows");
                        // With an empty ads_rows and a non-zero total nothing below runs, so the
                        // spinner stays on screen.
                        int obvls_num = obvls.length();

                        //если объявления пришли
                        if (obvls_num > 0){
                            for(int i=0;i<obvls_num;i++){
                                JSONObject obj = obvls.getJSONObject(i);

                                mObvlsList.add(new Obvl(obj.getInt("id"),
                                        obj.getString("floor"),
                                        obj.getString("square"),
                                        obj.getString("adr"),
                                        obj.getString("cost"),
                                        obj.getString("description"),
                                        obj.getString("description_full"), obj.getString("image"),
                                        obj.getString("bsa_type_name"), obj.getString("nedv_type"),
                                        obj.getInt("has_note"), obj.getInt("user_id"),
                                        obj.getInt("ad_price_discount"), obj.getInt("ad_price_meter"),
                                        obj.getInt("novostroy")));
                            }


                            //если адаптер для списка объявлений не установлен
                            if (mObvlsRecyclerView.getAdapter() == null){
                                // A new view has a RecyclerView without an adapter, so the first
                                // answer for each view hides the spinner and builds the adapter.
                                mProgressBar.setVisibility(View.GONE);
                                mObvlsRecyclerView.setVisibility(View.VISIBLE);

                                initRecyclerView();
                            }

                            // mObvlsList was cleared in onCreateView, so on a new view the range
                            // starts at 0 and covers all received rows.
                            mObvlsListAdapter.notifyItemRangeInserted(mObvlsList.size() - obvls_num, obvls_num);

                            //показываем что список загружен
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Избранное (" +response.getInt("ads_count") + ")");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Only the spinner is hidden; the list and the no_obvl text stay as they were.
                mProgressBar.setVisibility(View.GONE);
                Utils.Misc.showMessage(getActivity(), getString(R.string.exception_message));
            }
        });

        request.commitRequest("loadObvls");
    }

    //функция инициализации recycle views
    public void initRecyclerView(){
        //инициализируем и устанавливаем адаптер
        mObvlsListAdapter = new ObvlsAdapter(getActivity(), mObvlsList,
                getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE)
                        .getInt("user_data_user_id", 0));
        // The adapter gets mObvlsList and the stored user id (0 when none); the list's later
        // additions are reported through notifyItemRangeInserted.
        mObvlsRecyclerView.setAdapter(mObvlsListAdapter);

        //устанавливаем меддждер построения
        mLayoutManager = new LinearLayoutManager(getActivity());
        mObvlsRecyclerView.setLayoutManager(mLayoutManager);
    }

}
