/*
 * Lists the signed-in user's saved search filters and lets them start a new one. Each onResume
 * refetches the list: it resets the items, hides the list and the empty text, shows the spinner,
 * and posts the user id from shared preferences. On the answer it builds SpinnerItemFilter items,
 * makes a fresh adapter and shows either the list or the empty message. The add button opens
 * SearchForm in filter mode. A failed request shows an error dialog whose text depends on the
 * error message.
 */
package ru.dorrarex.frags;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import ru.dorrarex.R;
import ru.dorrarex.SearchForm;
import ru.dorrarex.adapter.FiltersAdapter;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.SpinnerItemFilter;

public class FiltersFragment extends Fragment {

    /**
     * фрагмент со списком фильтров пользователя
     */

    private View fView;

    @Bind(R.id.loadingIndicator)
    ProgressBar mLoadingIndicator;
    @Bind(R.id.noFilters)
    TextView mNoFilters;


    // лог
    final String LOG_TAG = FiltersFragment.class.getSimpleName();

    // adapter & recyclerview
    @Bind(R.id.filtersRecyclerView)
    RecyclerView mFiltersRecyclerView;

    /**
     * Replaced by initRecyclerView on every successful load that returns at least one filter; null
     * until the first such load.
     */
    FiltersAdapter mFiltersAdapter;

    // фильтры
    ArrayList<SpinnerItemFilter> mFilterItems = new ArrayList<>();

    // layout менеджер
    private LinearLayoutManager mLayoutManager;

    // новый фильтр
    @Bind(R.id.addFilterBtn)
    Button mAddFilterBtn;


    /**
     * Factory that attaches an empty arguments bundle; no arguments are read back.
     */
    public static FiltersFragment newInstance() {

        Bundle args = new Bundle();

        FiltersFragment fragment = new FiltersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fView = inflater.inflate(R.layout.fr_filters, container, false);

        // Binding has to happen before the click listener is set, since mAddFilterBtn is null
        // until then.
        ButterKnife.bind(this, fView);

        // добавить фильтр
        mAddFilterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent filterActivity = new Intent(getActivity(), SearchForm.class);
                // No result is awaited here. A newly saved filter shows up because onResume
                // reloads the list when the user comes back.
                filterActivity.putExtra("filter_id", 0);
                filterActivity.putExtra("in_filter_mode", true);
                getActivity().startActivity(filterActivity);

            }
        });

        return fView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Utils.Misc.logNgr(LOG_TAG, "onResume");

        // The list is reloaded on every resume, not just on creation, so returning from SearchForm
        // refreshes it.
        loadFiltersList();
    }

    // получаем список фильтров пользователя
    private void loadFiltersList() {

        // сброс списка фильтров
        mFilterItems = new ArrayList<>();

        // ресайклер со списком фильтров
        mFiltersRecyclerView.setVisibility(View.GONE);
        // shown again below only if the reloaded list is empty
        mNoFilters.setVisibility(View.GONE);

        // индикатор загрузки
        mLoadingIndicator.setVisibility(View.VISIBLE);

        // user_id
        int userId = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE).getInt("user_data_user_id", 0);

        // тело запроса
        JSONObject jsonBody = new JSONObject();
        try {
            // The user id is sent as a string. It is 0 when no id is stored under
            // user_data_user_id.
            jsonBody.put("user_id", String.valueOf(userId));
            jsonBody.put("response_as_object", "1");
        } catch (JSONException e) {}

        new FFinnJsonRequest(Request.Method.POST, "https://www.realty-portal.example/android/objavl.php?ajax&mode=user_filters", jsonBody,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        // the user may have left the screen before the answer came
                        if (!isAdded()) return;
                        Utils.Misc.logNgr(LOG_TAG, response.toString());
                        mLoadingIndicator.setVisibility(View.GONE);
                        // If the response has no "filters" key, the spinner is hidden but neither
                        // the list nor the empty text is shown.
                        try {
                            // список фильтров
                            if (response.has("filters")) {
                                JSONArray filters = response.getJSONArray("filters");
                                int length = filters.length();
                                if (length > 0) {
                                    // перебираем полученные фильтры
                                    JSONObject data;
                                    for (int i = 0; i < length; i++) {
                                        data = filters.getJSONObject(i);

                                        // Each filter needs an int id, a name and a params object.
                                        // A bad entry throws, ends the loop before
                                        // initRecyclerView, and leaves the list hidden even if
                                        // earlier entries parsed.
                                        mFilterItems.add(new SpinnerItemFilter(data.getInt("id"), data.getString("name"), data.getJSONObject("params")));
                                    }

                                    // A new adapter is built over the freshly reset mFilterItems
                                    // each time, instead of the old one being updated.
                                    initRecyclerView();
                                    // информируем адаптер об изменении списка data
                                    mFiltersAdapter.notifyItemInserted(length);
                                    // покажем recycler view
                                    mFiltersRecyclerView.setVisibility(View.VISIBLE);

                                } else {

                                    // An empty filters array is the only case that shows the
                                    // no-filters text.
                                    mNoFilters.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The same isAdded check as in onResponse keeps the callback from touching
                        // views or getActivity() after the fragment has been detached.
                        if (!isAdded()) return;
                        mLoadingIndicator.setVisibility(View.GONE);

                        Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(getActivity());

                        // у ошибки может не быть сообщения (например, таймаут)
                        String message = error.getMessage();
                        // The message can be null (for example on a timeout): then the user is
                        // told to check the connection.
                        if (message == null || message.contains("unreachable")) {
                            // A message containing "unreachable" gets the same connection hint as
                            // a null message. Any other message is shown followed by a request to
                            // retry.
                            errorFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте войти еще раз.");
                        } else {
                            errorFragment.mErrorMessage.append(message + ". Попробуйте еще раз.");
                        }

                        // The dialog is shown on the activity's support fragment manager with the
                        // tag "Ошибка".
                        errorFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
                    }
                }
        ).commitRequest("loadFiltersList");
    }

    // инициализация recyclerview адаптера
    public void initRecyclerView() {
        // user_id
        int userId = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE).getInt("user_data_user_id", 0);
        // adapter
        mFiltersAdapter = new FiltersAdapter(getActivity(), mFilterItems, userId);
        // Присоединяем adapter к RecyclerView
        mFiltersRecyclerView.setAdapter(mFiltersAdapter);
        // layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A new LinearLayoutManager is created on each init, together with the new adapter.
        mFiltersRecyclerView.setLayoutManager(mLayoutManager);
    }
}
