/*
 * Shows the signed-in user's ads page by page. onCreateView inflates the layout, binds the views
 * and calls loadObvls, which POSTs the user id and a row offset, then appends the rows from the
 * answer to mObvlsList. The first non-empty answer swaps the spinner for the list and builds the
 * adapter and layout manager; each later answer only reports the inserted range. After the first
 * batch, initInfinitLoading may attach a scroll listener that calls loadObvls again near the end
 * of the list. mObvlsIsLoading keeps one request in flight at a time, and the url, layout, title
 * and request body can be replaced by a subclass.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.R;
import ru.dorrarex.adapter.ObvlsAdapter;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.Obvl;

public class MyAdsFragment extends Fragment {

    private View fView;
    private LinearLayoutManager mLayoutManager;

    @Bind(R.id.progressBar)         ProgressBar mProgressBar;
    @Bind(R.id.obvlsRecyclerView)   RecyclerView mObvlsRecyclerView;

    /**
     * Endpoint, layout and title base are protected, so a subclass can point the same loading and
     * paging at another list; the title shows as mTitle followed by the server's total in
     * brackets.
     */
    protected String mUrl = "http://www.realty-board.example/android/objavl.php?ajax&mode=user_ads";
    protected int mFrLayout = R.layout.fr_my_ads;
    protected String mTitle = "Мои объявления";
    final String LOG_TAG = MyAdsFragment.class.getSimpleName();
    /**
     * While true, loadObvls returns at once, so a scroll that fires during a request sends no
     * second one.
     */
    boolean mObvlsIsLoading = false;
    /**
     * previousTotal is the item count last seen by the scroll listener, visibleThreshold is how
     * many rows before the end a new load starts, and pageNum is the number of rows received so
     * far, sent as page.
     */
    private int previousTotal = 0,  visibleThreshold = 20, pageNum = 0;
    int visibleItemCount, totalItemCount, firstVisibleItem;
    /**
     * Scroll-side flag: while true, the listener waits for the list to grow past previousTotal
     * before it may ask again.
     */
    private boolean loading = true;

    ArrayList<Obvl> mObvlsList = new ArrayList<Obvl>(); //список объявлений

    ObvlsAdapter mObvlsListAdapter; //адаптер для списка объявленй

    /**
     * Set once the first batch is handled, whether or not a listener was added, so later batches
     * never add a second one.
     */
    boolean mInfinitLoadingSet = false; //флаг устанавливаения обработчика прокрутки

    //создаем новый экземпляр фрагмента
    public static MyAdsFragment newInstance() {
        // The arguments bundle is empty, and nothing here reads from it.
        MyAdsFragment fragment = new MyAdsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fView = inflater.inflate(mFrLayout, container, false);
        // Binding comes before loadObvls because its callbacks use mProgressBar and
        // mObvlsRecyclerView.
        ButterKnife.bind(this, fView);

        //грузим объявления
        try { loadObvls(); } catch (JSONException e) { e.printStackTrace(); }

        return fView;
    }

    //функция загрузки объявлений
    public void loadObvls() throws JSONException {
        //если объявления уже загружаются выходим
        if (mObvlsIsLoading) return;

        // Set before the request is built, so a second call during the request returns at the
        // check above.
        mObvlsIsLoading = true;

        JSONObject mSearchParams = newRequestParams();
        // The user id comes from the stored user data, 0 when none is stored, and is sent as a
        // string.
        mSearchParams.put("user_id",
                String.valueOf(getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE)
                        .getInt("user_data_user_id", 0)));
        // pageNum grows by the number of rows each answer brings, so it acts as a row offset: the
        // first request sends 0, and after answers of 20 and 20 rows the third sends 40.
        mSearchParams.put("page", Integer.toString(pageNum));

        Utils.Misc.logNgr(LOG_TAG, mSearchParams.toString());

        //делаем запрос
        FFinnJsonRequest request = new FFinnJsonRequest(Request.Method.POST, mUrl, mSearchParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The user may have left the screen before the answer came.
                if (getActivity() == null) return;
                try {
                    //если данные пришли разбираем их
                    if (response.has("ads_rows")) {
                        JSONArray obvls = response.getJSONArray("ads_rows");
                        int obvls_num = obvls.length();

                        // Added before the empty check, so an empty answer adds 0 and leaves the
                        // offset as it was.
                        pageNum += obvls_num;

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
                                // Only the first non-empty answer gets here, because
                                // initRecyclerView sets the adapter; the spinner is hidden and the
                                // list shown once.
                                mProgressBar.setVisibility(View.GONE);
                                mObvlsRecyclerView.setVisibility(View.VISIBLE);

                                initRecyclerView();
                            }

                            // The new rows sit at the end of the list: with 20 rows shown and 15
                            // received, size is 35 and the range starts at 20 with 15 items.
                            mObvlsListAdapter.notifyItemRangeInserted(mObvlsList.size() - obvls_num, obvls_num);
                            // Cleared here after a batch has been added, and below after an empty
                            // first answer.
                            mObvlsIsLoading = false;

                            // ads_count is the server's total; only the first call here decides
                            // whether scrolling loads more.
                            initInfinitLoading(response.getInt("ads_count"));

                            //показываем что список загружен
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle + " (" +response.getInt("ads_count") + ")");
                        } else if (mObvlsList.isEmpty()) {
                            // Nothing matches: the spinner gives way to the count in the title.
                            mProgressBar.setVisibility(View.GONE);
                            mObvlsIsLoading = false;
                            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mTitle + " (" +response.getInt("ads_count") + ")");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // The spinner ends and a later scroll may ask again.
                mProgressBar.setVisibility(View.GONE);
                mObvlsIsLoading = false;
                // Clearing loading lets the scroll listener ask again even though the item count
                // did not grow, which would otherwise keep it waiting.
                loading = false;
                Utils.Misc.showMessage(getActivity(), getString(R.string.exception_message));
            }
        });

        request.commitRequest("loadObvls");
    }


    // The request body before user_id and page are added; a subclass sends its own parameters.
    protected JSONObject newRequestParams() throws JSONException {
        return new JSONObject();
    }

    //функция инициализации "бесконечной" загрузки объявленй если там используется
    public void initInfinitLoading(int adsCount){

        //проверяем не установлен ли слушатель прокрутки
        if (!mInfinitLoadingSet){
            //если всего больше 25 объявлений включаем слушатель прокрутки
            if (adsCount > 25) {
                // Only lists with more than 25 ads in total get the listener; with 25 or fewer,
                // the list never loads beyond the answers already received.
                mObvlsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        // visibleItemCount counts the row views attached now, totalItemCount the
                        // adapter's rows and firstVisibleItem the position of the top visible row.
                        visibleItemCount = mObvlsRecyclerView.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                        // A grown item count means the requested batch arrived, so the listener
                        // may ask again; previousTotal records the size at that point.
                        if (loading && totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }

                        // Loads when at most visibleThreshold rows lie below the screen: with 50
                        // rows, 8 on screen and the top row at 22, 50 - 8 = 42 <= 22 + 20, so
                        // loadObvls runs.
                        if (!loading && (totalItemCount - visibleItemCount)
                                <= (firstVisibleItem + visibleThreshold)) {

                            try {
                                loadObvls();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Set even when loadObvls returned at once, so the listener waits
                            // until the list grows or an error clears it.
                            loading = true;
                        }
                    }
                });
            }
            // Set whatever adsCount was, so a later, larger count cannot add the listener
            // afterwards.
            mInfinitLoadingSet = true;
        }
    }

    //функция инициализации recycle views
    public void initRecyclerView(){
        //инициализируем и устанавливаем адаптер
        mObvlsListAdapter = new ObvlsAdapter(getActivity(), mObvlsList,
                getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE)
                        .getInt("user_data_user_id", 0));
        // The adapter gets mObvlsList and the stored user id (0 when none); from then on the
        // callbacks only report inserted ranges.
        mObvlsRecyclerView.setAdapter(mObvlsListAdapter);

        //устанавливаем меддждер построения
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Kept in a field because the scroll listener reads item counts and the first visible
        // position from it, and that listener is added only after this call.
        mObvlsRecyclerView.setLayoutManager(mLayoutManager);
    }

}
