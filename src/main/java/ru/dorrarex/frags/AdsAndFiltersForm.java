/*
 * Builds the real-estate search form and, in filter mode, the form for creating or editing a saved
 * user filter, both from one layout. Lists from AppController fill the spinners and per-type
 * checkboxes. Every change to a spinner, checkbox, district choice or text field calls
 * updateAdsCountFromServer. In search mode that method posts the current parameters and shows the
 * matching ad count on the button; in filter mode it does nothing. fillSearchGetParams collects
 * all inputs into AppController's shared search parameters, which the results screen and the
 * filter save request both read. When editing a filter, fillFormWithFilterData loads it from the
 * server and raises mFiltersDataLoadingInForm so that selection listeners do not wipe the values
 * it restores.
 */
package ru.dorrarex.frags;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrarex.AppController;
import ru.dorrarex.R;
import ru.dorrarex.SearchAds;
import ru.dorrarex.adapter.DorrarexSpinnerAdapter;
import ru.dorrarex.inc.FFinnJsonRequest;
import ru.dorrarex.inc.ISpinnerItem;
import ru.dorrarex.inc.UITimer;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.SpinnerItemBaseClass;
import ru.dorrarex.model.SpinnerItemCommercial;
import ru.dorrarex.model.SpinnerItemFlats;
import ru.dorrarex.model.SpinnerItemHouses;
import ru.dorrarex.model.SpinnerItemRaion;
import ru.dorrarex.model.SpinnerItemRaionForDachiLand;

/**
 * Fragment that holds the form state: selected dynamic type ids, chosen district ids and the
 * district option arrays shared with the choose-districts dialog.
 */
public class AdsAndFiltersForm extends Fragment {

    final String LOG_TAG = AdsAndFiltersForm.class.getSimpleName();

    @Bind(R.id.separateEntrance) CheckBox   mSeparateEntrance;
    @Bind(R.id.withPhotos)       CheckBox   mWithPhotos;
    @Bind(R.id.withVideo)        CheckBox   mWithVideo;
    @Bind(R.id.razdelSpinner)    Spinner    mRazdelSpinner;
    @Bind(R.id.realtySpinner)    Spinner    mRealtySpinner;
    @Bind(R.id.realtyTypesSpinner) Spinner  mRealtyTypesSpinner;
    @Bind(R.id.periodSpinner)    Spinner    mPeriodSpinner;
    @Bind(R.id.sortBySpinner)    Spinner    mSortBySpinner;
    @Bind(R.id.keywordField)     EditText   mKeywordField;
    @Bind(R.id.squareFrom)       EditText   mSquareFrom;
    @Bind(R.id.squareTo)         EditText   mSquareTo;
    @Bind(R.id.priceFrom)        EditText   mPriceFrom;
    @Bind(R.id.priceTo)          EditText   mPriceTo;
    @Bind(R.id.obvlNumField)     EditText   mObvlNumField;
    @Bind(R.id.chosenRaions)     TextView   mChosenRaions;
    @Bind(R.id.realtyTypesLabel) TextView   mRealtyTypesLabel;
    @Bind(R.id.priceLabel)       TextView   mPriceLabel;
    @Bind(R.id.squareLabel)      TextView   mSquareLabel;
    @Bind(R.id.squareSignLabel)  TextView   mSquareSignLabel;
    @Bind(R.id.separateEntranceLabel) TextView mSeparateEntranceLabel;
    @Bind(R.id.chooseRaionBtn)   ImageButton mChooseRaionBtn;
    @Bind(R.id.flatsListWrap)    LinearLayout mFlatsListWrap;
    @Bind(R.id.housesListWrap)   LinearLayout mHousesListWrap;
    @Bind(R.id.commerceRealtyListWrap) LinearLayout mCommerceRealtyListWrap;
    @Bind(R.id.flatsCheckBoxesWrap) LinearLayout mFlatsCheckBoxesWrap;
    @Bind(R.id.priceWrap)        LinearLayout mPriceWrap;
    @Bind(R.id.squareWrap)       LinearLayout mSquareWrap;
    @Bind(R.id.searchByObvlNumberLabel) LinearLayout mSearchByObvlNumberLabel;
    @Bind(R.id.searchObjavlBtn)  Button mSearchObjavlBtn;
    @Bind(R.id.indicatorProgress) ProgressBar mIndicatorProgress;
    @Bind(R.id.sortByWrap)       LinearLayout mSortByWrap;
    @Bind(R.id.filtersHeaderLayout) LinearLayout mFiltersHeaderLayout;
    @Bind(R.id.filterName)       EditText mFilterName;
    @Bind(R.id.filterDataLoadingProgress) ProgressBar mFilterDataLoadingProgress;
    @Bind(R.id.contentWrap)      LinearLayout mContentWrap;

    /**
     * Rebuilt from scratch on each fillSearchGetParams call and then handed to AppController, so
     * it holds only the latest form state.
     */
    JSONObject mSearchParams = new JSONObject();

    DorrarexSpinnerAdapter mRazdelAdapter;
    DorrarexSpinnerAdapter mRealtyAdapter;
    DorrarexSpinnerAdapter mRealtyTypesAdapter;
    DorrarexSpinnerAdapter mPeriodsAdapter;
    DorrarexSpinnerAdapter mSortByAdapter;

    /* список опций диалогового окна */
    protected CharSequence[] _options;
    /* список опций диалогового окна в виде списка */
    protected ArrayList<CharSequence> _optionsList = new ArrayList<>();
    /* список состояний выбора опций множественного диалогового окна */
    protected boolean[] _selections;

    /* список выбранных районов */
    private ArrayList<Integer> mRaionsIds = new ArrayList<>();

    /* список обычных районов */
    List<SpinnerItemRaion> mSpinnerItemRaions;

    /* список районов для дач и участков */
    List<SpinnerItemRaionForDachiLand> mSpinnerItemRaionsForDachiLand;

    /**
     * Debounce timer for the text fields; created in updateAdsCountListener, so that method must
     * run before any text change.
     */
    private UITimer timer;

    private View fView;

    public Handler uiHandler = new Handler();

    /**
     * True while the dacha/land district list is the active one in _options; getOptionId and
     * initRaionsData use it to choose between the two district lists.
     */
    private boolean mRaionsForDachiLandInited = false;

    /**
     * Last count from the server; fillSearchGetParams sends it back as adsNumResults.
     */
    private int mAdsNumResults = 0;

    /**
     * Zero means a new filter; a positive id makes the form load that filter and include its id
     * when saving.
     */
    private int mFilterId = 0;
    private boolean mInFilterMode = false;

    private ArrayList<Integer> mCurrentFilterRealtyTypes = new ArrayList<>();

    /* храним пары объект-id_таблицы_type - id checkbox */
    private HashMap<Integer, Integer> mDynamicViewsIds = new HashMap<>();

    /**
     * Item ids of the checked dynamic checkboxes, in click order; fillSearchGetParams turns them
     * into the type list.
     */
    List<Integer> mCheckboxesIds;

    LayoutInflater mInflater;

    /**
     * While true, uncheckCheckboxes, resetCheckboxesIds and both district init methods skip their
     * resets, so the values restored from a loaded filter survive the spinner selection callbacks.
     */
    private boolean mFiltersDataLoadingInForm = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AdsAndFiltersForm.
     */
    public static AdsAndFiltersForm newInstance(int filerId, boolean inFilterMode) {
        // The arguments are read back in onCreateView, so a fragment built with the plain
        // constructor and no arguments fails there.
        AdsAndFiltersForm fragment = new AdsAndFiltersForm();
        Bundle args = new Bundle();
        args.putInt("filter_id", filerId);
        args.putBoolean("in_filter_mode", inFilterMode);
        fragment.setArguments(args);
        return fragment;
    }
    public AdsAndFiltersForm() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated and bound before anything else, because every init method below
        // touches the bound views.
        fView = inflater.inflate(R.layout.fr_search_form, container, false);
        ButterKnife.bind(this, fView);

        // Kept for inflating the dynamic checkbox rows in initFlats, initHouses and
        // initCommertials.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFilterId = getArguments().getInt("filter_id");
        mInFilterMode = getArguments().getBoolean("in_filter_mode");

        // The checked-id list must exist before any checkbox or spinner listener can add to it or
        // read it.
        resetCheckboxesIds();
        initRazdels();
        initRealty();
        initRealtyTypes();
        initPeriods();
        initFlats();
        initHouses();
        initCommertials();

        /* жесткие чекбоксы на странице */
        CheckBox[] checkboxes = {mSeparateEntrance, mWithPhotos, mWithVideo};
        // The three fixed checkboxes only trigger a count refresh; their state is read later in
        // fillSearchGetParams.
        initCheckBoxClickForServerUpdate(checkboxes);

        initRaions();

        initFindButton();

        // Each edit in these fields starts a delayed count refresh rather than an immediate
        // request.
        EditText[] edittxts = {mKeywordField, mObvlNumField, mPriceFrom, mPriceTo, mSquareFrom, mSquareTo};
        updateAdsCountListener(edittxts);

        // Gives the button an initial count in search mode; in filter mode the call returns
        // without a request.
        updateAdsCountFromServer();

        // Runs last because fillFormWithFilterData needs the adapters, the dynamic checkbox id map
        // and the district options that the earlier calls build.
        initFilterMode();

        return fView;
    }


    private void initFilterMode() {
        // Filter mode reuses the search form: it hides the ad-number search, shows the sort and
        // filter-name sections and turns the button into a save button.
        if ( mInFilterMode ) {

            // The content stays hidden until the filter data arrives or, for a new filter, until
            // the else branch below shows it.
            mFilterDataLoadingProgress.setVisibility(View.VISIBLE);
            mContentWrap.setVisibility(View.GONE);

            mSearchByObvlNumberLabel.setVisibility(View.GONE);
            mObvlNumField.setVisibility(View.GONE);
            mSearchObjavlBtn.setText("Сохранить");

            mSortByWrap.setVisibility(View.VISIBLE);
            mFiltersHeaderLayout.setVisibility(View.VISIBLE);


            // The sort choices are built here, not taken from AppController, because only filter
            // mode shows them.
            List<ISpinnerItem> sortByItems = new ArrayList<>();

            sortByItems.add(new SpinnerItemBaseClass(1, "По дате создания"));
            sortByItems.add(new SpinnerItemBaseClass(2, "По дате обновления"));

            mSortByAdapter = new DorrarexSpinnerAdapter(getActivity(), sortByItems);
            mSortBySpinner.setAdapter(mSortByAdapter);

            // A positive id means an existing filter, which has to be loaded from the server
            // before the form is shown.
            if ( mFilterId > 0 ) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Редактирование фильтра");

                fillFormWithFilterData();

            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Добавление фильтра");

                // an existing filter's form is shown when its data has come
                mFilterDataLoadingProgress.setVisibility(View.GONE);
                mContentWrap.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Заполняем данными фильтра форму
     */
    private void fillFormWithFilterData() {

        // The user id comes from the app's private preferences and falls back to 0 when none is
        // stored.
        int userId = getActivity().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE).getInt("user_data_user_id", 0);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", String.valueOf(userId));
            jsonBody.put("filter_id", mFilterId);
        } catch (JSONException e) {

        }

        // The response is used only when it contains filter_title; without it the form stays empty
        // but visible.
        new FFinnJsonRequest(Request.Method.POST, "https://www.realty.example/android/objavl.php?ajax&mode=user_filter_data", jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // the user may have left the screen before the answer came
                        if (!isAdded()) return;

                        Utils.Misc.logNgr(LOG_TAG, response.toString());
                        mFilterDataLoadingProgress.setVisibility(View.GONE);
                        mContentWrap.setVisibility(View.VISIBLE);

                        if ( response.has("filter_title") ) {

                            JSONArray types = null;
                            try {
                                int tmp_id;
                                int realtyType = 0;
                                // The first element of type is the main realty type for the realty
                                // spinner; every element is also checked against the dynamic
                                // checkbox ids, so for example type [40, 5] with 5 a flat-kind
                                // checkbox id selects realty 40 and checks box 5.
                                types = response.getJSONArray("type");
                                if ( types != null && types.length() > 0 ) {
                                    realtyType = types.getInt(0);
                                    for (int i = 0; i < types.length(); i++) {
                                        mCurrentFilterRealtyTypes.add(types.getInt(i));
                                        tmp_id = types.getInt(i);
                                        // Only ids that have a dynamic checkbox are checked and
                                        // added to mCheckboxesIds; the main realty type normally
                                        // has none and is skipped.
                                        if ( mDynamicViewsIds.containsKey(tmp_id) ) {
                                            mCheckboxesIds.add(tmp_id);
                                            ((CheckBox)getActivity().findViewById(mDynamicViewsIds.get(tmp_id))).setChecked(true);
                                        }
                                    }

                                }

                                // дачи и участки
                                if ( realtyType == 9
                                        || realtyType == 29 )
                                    initRaionsForDachiLandData();

                                // Raised after the district list is chosen and the checkboxes are
                                // checked, but before the spinner selections, whose listeners
                                // would otherwise uncheck the boxes and reset the districts.
                                mFiltersDataLoadingInForm = true;

                                mFilterName.setText(response.getString("filter_title"));

                                // getPositionById turns the stored ids into spinner positions;
                                // setting them fires the same selection listeners as a user
                                // choice.
                                mRazdelSpinner.setSelection(mRazdelAdapter.getPositionById(response.getInt("cat")));

                                mRealtySpinner.setSelection(mRealtyAdapter.getPositionById(realtyType));

                                mPeriodSpinner.setSelection(mPeriodsAdapter.getPositionById(response.getInt("period")));

                                // 99 stands for the all option of the new-building spinner; the
                                // server sends the text all for it, and fillSearchGetParams turns
                                // 99 back into all.
                                int tmpRealtyType = 99;

                                if ( !response.getString("new_building").equals("all") )
                                    tmpRealtyType = response.getInt("new_building");

                                mRealtyTypesSpinner.setSelection(mRealtyTypesAdapter.getPositionById(tmpRealtyType));

                                // Position 1 is the second sort item, by update date; any other
                                // value leaves the default first item.
                                if ( response.getString("sort").equals("update") )
                                    mSortBySpinner.setSelection(1);

                                // District ids are matched against the active _options by looking
                                // up each title's id, so they must come from the list that
                                // initRaionsForDachiLandData or initRaionsData built earlier.
                                if ( response.has("district") ) {

                                    JSONArray districts = response.getJSONArray("district");

                                    boolean nothingChecked = true;

                                    mChosenRaions.setText("");
                                    mRaionsIds = new ArrayList<>();

                                    if ( districts != null && districts.length() > 0 ) {
                                        for (int i = 0; i < districts.length(); i++) {
                                            // For every stored district, this marks the matching
                                            // option as selected for the dialog, appends its title
                                            // to the label and records its id, the same way the
                                            // dialog's positive button does.
                                            for (int j = 0; j < _options.length; j++) {
                                                if ( getOptionId(_options[j].toString()) == districts.getInt(i) ) {
                                                    _selections[j] = true;

                                                    mChosenRaions.append(_options[j] + ", ");
                                                    mRaionsIds.add(getOptionId(_options[j].toString()));

                                                    nothingChecked = false;
                                                }
                                            }
                                        }
                                    }

                                    // When districts were stored, the label ends with an extra
                                    // comma and space, which are cut off: for example A, B,
                                    // becomes A, B.
                                    if ( nothingChecked ) {
                                        mChosenRaions.setText(R.string.searchForm_raionsAll);
                                    } else {
                                        String text = mChosenRaions.getText().toString();
                                        mChosenRaions.setText(text.substring(0, text.length()-2));
                                    }
                                }

                                mSquareFrom.setText(response.getString("square_from"));
                                mSquareTo.setText(response.getString("square_to"));

                                mPriceFrom.setText(response.getString("price_from"));
                                mPriceTo.setText(response.getString("price_to"));

                                if ( response.has("photo") && response.getString("photo").equals("1") )
                                    mWithPhotos.setChecked(true);

                                if ( response.has("video") && response.getString("video").equals("1") )
                                    mWithVideo.setChecked(true);

                                Utils.Misc.logNgr(LOG_TAG, mChosenRaions.getText().toString());
                                Utils.Misc.logNgr(LOG_TAG, Arrays.toString( _options ));
                                Utils.Misc.logNgr(LOG_TAG, Arrays.toString( _selections ));
                                // The flag goes down three seconds later, which gives the
                                // selection listeners triggered above time to run while it is
                                // still up.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mFiltersDataLoadingInForm = false;
                                        Utils.Misc.logNgr(LOG_TAG, "mFiltersDataLoadingInForm = false");
                                    }
                                }, 3000);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The callback is skipped once the fragment is detached, because getActivity would
                // then be unavailable for the dialog.
                if (!isAdded()) return;
                mFilterDataLoadingProgress.setVisibility(View.GONE);
                Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(getActivity());

                // A missing message or one that mentions unreachable is shown as a connection
                // problem; any other message is shown as given.
                if ( error.getMessage() == null || error.getMessage().contains("unreachable") )
                    errorFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте войти еще раз.");
                else
                    errorFragment.mErrorMessage.append(error.getMessage() + ". Попробуйте еще раз.");
                errorFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
            }
        }).commitRequest("loadFilterData");

    }

    private void initFindButton() {

        // In filter mode the button saves the filter; otherwise it opens the results screen with
        // the collected parameters.
        if ( mInFilterMode ) {
            mSearchObjavlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The parameters must be collected first, because the request body is the
                    // object that fillSearchGetParams stores in AppController.
                    fillSearchGetParams();
                    // The button is hidden while the request runs and comes back in both
                    // callbacks.
                    mSearchObjavlBtn.setVisibility(View.GONE);
                    mIndicatorProgress.setVisibility(View.VISIBLE);

                    Utils.Misc.logNgr(LOG_TAG, AppController.getInstance().getSearchParams().toString());

                    new FFinnJsonRequest(Request.Method.POST, "https://www.realty.example/android/objavl.php?ajax&mode=user_filter_save", AppController.getInstance().getSearchParams(),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (!isAdded()) return;

                                    Utils.Misc.logNgr(LOG_TAG, response.toString());
                                    mSearchObjavlBtn.setVisibility(View.VISIBLE);
                                    mIndicatorProgress.setVisibility(View.GONE);

                                    try {
                                        // A non-empty error_msg wins; msg is shown only when there
                                        // is no error, and a missing key ends in the JSONException
                                        // catch.
                                        if ( !response.getString("error_msg").isEmpty() ) {
                                            Utils.Misc.showMessage(getActivity(), response.getString("error_msg"));
                                        } else if ( !response.getString("msg").isEmpty()  ) {
                                            Utils.Misc.showMessage(getActivity(), response.getString("msg"), 500);
                                            // Only a newly created filter, with id 0, increases
                                            // the user's filter count; editing an existing one
                                            // leaves it unchanged.
                                            if ( mFilterId == 0 )
                                                AppController.getInstance().getDorrarexUser().setFiltersNum(AppController.getInstance().getDorrarexUser().getFiltersNum() + 1);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) return;
                            // the button comes back so the user can save again
                            mSearchObjavlBtn.setVisibility(View.VISIBLE);
                            mIndicatorProgress.setVisibility(View.GONE);
                            Utils.ErrorDialogFragment errorFragment = new Utils.ErrorDialogFragment(getActivity());

                            if ( error.getMessage() == null || error.getMessage().contains("unreachable") )
                                errorFragment.mErrorMessage.append("Проверьте связь с интернетом. Потом попробуйте еще раз.");
                            else
                                errorFragment.mErrorMessage.append(error.getMessage() + ". Попробуйте еще раз.");
                            errorFragment.show(getActivity().getSupportFragmentManager(), "Ошибка");
                        }
                    }).commitRequest("saveFilter");
                }
            });
        } else {

            mSearchObjavlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // SearchAds gets no extras; it relies on the parameters that this call puts
                    // into AppController.
                    fillSearchGetParams();

                    startActivity(new Intent(getActivity(), SearchAds.class));
                }
            });
        }
    }

    /**
     * Used for the fixed checkboxes only; the dynamic ones get setClickListenerOnCheckBox, which
     * also tracks their ids.
     */
    private void initCheckBoxClickForServerUpdate(CheckBox[] checkboxes) {
        for (CheckBox checkbox : checkboxes) {
            checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateAdsCountFromServer();
                }
            });
        }
    }

    private void updateAdsCountListener(EditText[] edittxts) {

        // When the timer fires, the runnable requests a count once and stops the timer.
        Runnable runMethod = new Runnable() {
            public void run()
            {
                updateAdsCountFromServer();
                timer.stop();
            }
        };

        timer = new UITimer(uiHandler, runMethod, 3000);

        // Each edit stops and restarts the same timer, so a burst of typing leads to a single
        // request three seconds after the last change.
        for (EditText etxt : edittxts) {
            etxt.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    if ( timer.isEnabled() ) {
                        timer.stop();
                    }
                    timer.start();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                public void onTextChanged(CharSequence s, int start, int before, int count) { }
            });
        }

    }


    /**
     * Switches the district options to the dacha/land list, unless a loaded filter is being
     * restored, and clears any chosen districts.
     */
    private void initRaionsForDachiLandData() {
        if ( !mFiltersDataLoadingInForm ) {

            mChosenRaions.setText(R.string.searchForm_raionsAll);
            // The districts of the other list no longer apply.
            mRaionsIds = new ArrayList<>();
            // _options, _selections and the label are rebuilt together so the dialog shows the new
            // list with nothing checked.
            _optionsList = new ArrayList<CharSequence>();
            mSpinnerItemRaionsForDachiLand = AppController.getInstance().getSpinnerItemRaionsForDachiLand();

            for (ISpinnerItem item : mSpinnerItemRaionsForDachiLand) {
                _optionsList.add(item.getTitle());
            }
            _options = _optionsList.toArray(new CharSequence[_optionsList.size()]);

            _selections =  new boolean[_optionsList.size()];

            // Raised here and lowered by the realty listener when a non-dacha type is picked.
            mRaionsForDachiLandInited = true;
        }
    }

    /**
     * The regular list is rebuilt only when coming back from the dacha list or when nothing has
     * been built yet, so choosing another regular type keeps the chosen districts.
     */
    private void initRaionsData() {
        if ( !mFiltersDataLoadingInForm
                && (mRaionsForDachiLandInited || _options == null || _options.length == 0) ) {

            mChosenRaions.setText(R.string.searchForm_raionsAll);
            // The districts of the other list no longer apply.
            mRaionsIds = new ArrayList<>();
            _optionsList = new ArrayList<CharSequence>();
            mSpinnerItemRaions = AppController.getInstance().getSpinnerItemRaions();

            for (ISpinnerItem item : mSpinnerItemRaions) {
                _optionsList.add(item.getTitle());
            }
            _options = _optionsList.toArray(new CharSequence[_optionsList.size()]);

            _selections =  new boolean[_optionsList.size()];

        }
    }


    private void initRaions() {

        initRaionsData();

        mChooseRaionBtn.setOnClickListener(new RaionChooseClickHandler());
    }

    /**
     * Maps a district title to its id in whichever list is active; a title found in neither list
     * gives 0.
     */
    public int getOptionId(String itemIn) {

        if ( mRaionsForDachiLandInited ) {
            for (ISpinnerItem item : mSpinnerItemRaionsForDachiLand) {
                if ( itemIn.equals(item.getTitle()) )
                    return item.getId();
            }
        } else {
            for (ISpinnerItem item : mSpinnerItemRaions) {
                if ( itemIn.equals(item.getTitle()) )
                    return item.getId();
            }
        }
        return 0;
    }

    /**
     * Any selection change, including the first one set by the adapter, triggers a count refresh.
     */
    private void initRealtyTypes() {

        mRealtyTypesAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemRealtyTypesAsInterface());
        mRealtyTypesSpinner.setAdapter(mRealtyTypesAdapter);

        mRealtyTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                updateAdsCountFromServer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

    }

    /**
     * Skipped during a filter load so that the ids restored from the filter are kept.
     */
    private void resetCheckboxesIds() {
        if ( !mFiltersDataLoadingInForm )
            mCheckboxesIds = new ArrayList<>();
    }

    /**
     * The item id is captured per checkbox, so clicks add or remove that id in mCheckboxesIds and
     * then refresh the count.
     */
    private void setClickListenerOnCheckBox(View view, final int id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int tmp_id = id;
                CheckBox checkBox = (CheckBox) v;
                if ( checkBox.isChecked() ){
                    mCheckboxesIds.add(tmp_id);
                }
                else {
                    // Removes by index, that is the first occurrence of the id, which the matching
                    // check had added.
                    mCheckboxesIds.remove(mCheckboxesIds.indexOf(tmp_id));
                }
                updateAdsCountFromServer();
            }
        });
    }

    /**
     * Builds one checkbox per commercial property kind; the wrapper becomes visible only when
     * realty type 18 is selected.
     */
    private void initCommertials() {

        mCommerceRealtyListWrap.removeAllViewsInLayout();

        List<SpinnerItemCommercial> spinnerItems = AppController.getInstance().getSpinnerItemCommercials();

        for (ISpinnerItem item : spinnerItems) {

            // Each row is inflated from its own layout and given a fresh generated id, so the
            // checkboxes of all three lists can be found by id later.
            View chekboxLayoutDyn = mInflater.inflate(R.layout.checkbox_dyn, null);

            int viewId = Utils.Misc.getViewId();

            CheckBox chekboxDyn = (CheckBox) chekboxLayoutDyn.findViewById(R.id.checkboxDyn);
            chekboxDyn.setText(item.getTitle());
            chekboxDyn.setId(viewId);

            int tmp_id = item.getId();

            setClickListenerOnCheckBox(chekboxDyn, tmp_id);

            // Maps the item id to the view id for fillFormWithFilterData and uncheckCheckboxes; an
            // item id repeated in a later list replaces the earlier mapping.
            mDynamicViewsIds.put(tmp_id, viewId);

            mCommerceRealtyListWrap.addView(chekboxLayoutDyn);

        }
    }


    /**
     * Same construction as initCommertials for house kinds, shown only for realty type 11.
     */
    private void initHouses() {

        mHousesListWrap.removeAllViewsInLayout();

        List<SpinnerItemHouses> spinnerItems = AppController.getInstance().getSpinnerItemHouses();

        for (ISpinnerItem item : spinnerItems) {

            View chekboxLayoutDyn = mInflater.inflate(R.layout.checkbox_dyn, null);

            int viewId = Utils.Misc.getViewId();

            CheckBox chekboxDyn = (CheckBox) chekboxLayoutDyn.findViewById(R.id.checkboxDyn);
            chekboxDyn.setText(item.getTitle());
            chekboxDyn.setId(viewId);

            int tmp_id = item.getId();

            setClickListenerOnCheckBox(chekboxDyn, tmp_id);

            mDynamicViewsIds.put(tmp_id, viewId);

            mHousesListWrap.addView(chekboxLayoutDyn);

        }

    }

    /**
     * Same construction for flat kinds, shown only for realty type 40.
     */
    private void initFlats() {

        mFlatsCheckBoxesWrap.removeAllViewsInLayout();

        List<SpinnerItemFlats> spinnerItemFlats = AppController.getInstance().getSpinnerItemFlats();

        for (ISpinnerItem item : spinnerItemFlats) {

            View chekboxLayoutDyn = mInflater.inflate(R.layout.checkbox_dyn, null);

            int viewId = Utils.Misc.getViewId();

            CheckBox chekboxDyn = (CheckBox) chekboxLayoutDyn.findViewById(R.id.checkboxDyn);
            chekboxDyn.setText(item.getTitle());
            chekboxDyn.setId(viewId);

            int tmp_id = item.getId();

            setClickListenerOnCheckBox(chekboxDyn, tmp_id);

            mDynamicViewsIds.put(tmp_id, viewId);

            mFlatsCheckBoxesWrap.addView(chekboxLayoutDyn);

        }
    }

    /**
     * A new period selection refreshes the count; the period id is read in fillSearchGetParams.
     */
    private void initPeriods() {

        mPeriodsAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemPeriodsAsInterface());
        mPeriodSpinner.setAdapter(mPeriodsAdapter);

        mPeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                updateAdsCountFromServer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

    }

    /**
     * The realty spinner drives most of the form: which district list applies, the square unit and
     * which extra sections are shown.
     */
    private void initRealty() {

        mRealtyAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemRealtyAsInterface());
        mRealtySpinner.setAdapter(mRealtyAdapter);

        mRealtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // Type checkboxes belong to the previous realty type, so they are cleared first,
                // except while a loaded filter is being restored.
                uncheckCheckboxes();

                // Realty id 0 has no area, so the square inputs are hidden for it.
                if ( id == 0 ) {
                    mSquareLabel.setVisibility(View.GONE);
                    mSquareWrap.setVisibility(View.GONE);
                } else {
                    mSquareLabel.setVisibility(View.VISIBLE);
                    mSquareWrap.setVisibility(View.VISIBLE);
                }

                // дачи и участки
                if ( id == 9 || id == 29 ) {
                    mSquareSignLabel.setText("соток");
                    initRaionsForDachiLandData();
                } else {
                    // initRaionsData still sees the flag set when coming from a dacha type and so
                    // rebuilds the regular list; the flag is lowered only after that.
                    initRaionsData();
                    mSquareSignLabel.setText(Html.fromHtml("м<sup>2</sup>"));

                    mRaionsForDachiLandInited = false;
                }

                // Only types 40, 3 and 20 show the new-building spinner; the section choice can
                // hide it again.
                if ( id == 40 || id == 3 || id == 20 ) {
                    mRealtyTypesLabel.setVisibility(View.VISIBLE);
                    mRealtyTypesSpinner.setVisibility(View.VISIBLE);
                } else {
                    mRealtyTypesLabel.setVisibility(View.GONE);
                    mRealtyTypesSpinner.setVisibility(View.GONE);

                }

                if ( id == 40 ) {
                    mFlatsListWrap.setVisibility(View.VISIBLE);
                } else {
                    mFlatsListWrap.setVisibility(View.GONE);
                }

                if ( id == 11 ) {
                    mHousesListWrap.setVisibility(View.VISIBLE);
                } else {
                    mHousesListWrap.setVisibility(View.GONE);
                }

                // Type 18 shows the commercial kinds and the separate-entrance option, which
                // fillSearchGetParams sends only for this type.
                if ( id == 18 ) {
                    mCommerceRealtyListWrap.setVisibility(View.VISIBLE);
                    mSeparateEntrance.setVisibility(View.VISIBLE);
                    mSeparateEntranceLabel.setVisibility(View.VISIBLE);
                } else {
                    mCommerceRealtyListWrap.setVisibility(View.GONE);
                    mSeparateEntrance.setVisibility(View.GONE);
                    mSeparateEntranceLabel.setVisibility(View.GONE);
                }

                updateAdsCountFromServer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

    }

    /**
     * Unchecks every dynamic checkbox through the id map and empties the checked-id list; both
     * steps are skipped during a filter load.
     */
    private void uncheckCheckboxes() {
        if ( !mFiltersDataLoadingInForm ) {
            for (HashMap.Entry<Integer, Integer> entry : mDynamicViewsIds.entrySet()) {
                ((CheckBox) fView.findViewById(entry.getValue())).setChecked(false);
            }
            resetCheckboxesIds();
        }
    }

    /**
     * Sections 3 and 4 hide the price inputs and the new-building spinner; other sections show the
     * price, and the new-building spinner stays as the realty listener set it.
     */
    private void initRazdels() {

        mRazdelAdapter = new DorrarexSpinnerAdapter(getActivity(),
                AppController.getInstance().getSpinnerItemRazdelsAsInterface());
        mRazdelSpinner.setAdapter(mRazdelAdapter);

        mRazdelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                if ( id == 4 || id == 3 ) {
                    mRealtyTypesLabel.setVisibility(View.GONE);
                    mRealtyTypesSpinner.setVisibility(View.GONE);
                    mPriceLabel.setVisibility(View.GONE);
                    mPriceWrap.setVisibility(View.GONE);
                } else {
                    mPriceLabel.setVisibility(View.VISIBLE);
                    mPriceWrap.setVisibility(View.VISIBLE);

                }

                updateAdsCountFromServer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }
        });

    }


    /**
     * Reads _options and _selections from its target fragment, so it must be shown through
     * RaionChooseClickHandler, which sets that target.
     */
    @SuppressLint("ValidFragment")
    public static class ChooseRaionsDialogFragment extends DialogFragment {

        public ChooseRaionsDialogFragment() {
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Static, as the fragment manager requires; the form is the target fragment.
            AdsAndFiltersForm form = (AdsAndFiltersForm) getTargetFragment();
            // _selections is given to the builder as the checked-items array; the positive button
            // handler later reads the choices back from it.
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Районы")
                    .setMultiChoiceItems(form._options, form._selections,
                            form.new DialogSelectionClickHandler())
                    .setPositiveButton("Выбрать",
                            form.new DialogButtonClickHandler())
                    .setNegativeButton("Отмена", null)
                    .create();
        }

    }

    /**
     * The body is empty; the checks are read back from _selections when the positive button is
     * pressed.
     */
    public class DialogSelectionClickHandler implements
            DialogInterface.OnMultiChoiceClickListener
    {
        public void onClick(DialogInterface dialog, int clicked,
                            boolean selected)
        {

        }
    }

    /**
     * Sets this form as the target fragment so the static dialog can reach its district arrays and
     * handlers.
     */
    public class RaionChooseClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            DialogFragment newFragment = new ChooseRaionsDialogFragment();
            newFragment.setTargetFragment(AdsAndFiltersForm.this, 0);
            newFragment.show(getActivity().getSupportFragmentManager(), "Районы");
        }
    }

    public class DialogButtonClickHandler implements
            DialogInterface.OnClickListener
    {
        /**
         * Only the positive button does anything; cancel is registered with a null listener in the
         * dialog.
         */
        public void onClick(DialogInterface dialog, int clicked)
        {
            switch (clicked)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    boolean nothingChecked = true;

                    mChosenRaions.setText("");

                    mRaionsIds = new ArrayList<>();

                    // Rebuilds the label and mRaionsIds from scratch in option order; for example
                    // selections true, false, true over A, B, C give the label A, C and the ids of
                    // A and C.
                    for(int i=0;i<_options.length;i++) {
                        if ( _selections[i] ) {
                            nothingChecked = false;
                            mChosenRaions.append(_options[i] + ", ");
                            mRaionsIds.add(getOptionId(_options[i].toString()));
                        }
                    }

                    // No selection means all districts; otherwise the trailing comma and space are
                    // cut off.
                    if ( nothingChecked )
                        mChosenRaions.setText(R.string.searchForm_raionsAll);
                    else {
                        String text = mChosenRaions.getText().toString();
                        mChosenRaions.setText(text.substring(0, text.length()-2));
                    }

                    updateAdsCountFromServer();

                    break;

            }
        }
    }

    /**
     * Returns without a request in filter mode, where the button reads as a save button instead of
     * a count.
     */
    private void updateAdsCountFromServer() {
        if ( !mInFilterMode ) {
            fillSearchGetParams();

            new FFinnJsonRequest(Request.Method.POST, "http://www.realty.example/android/objavl.php?ajax&mode=get_ads_num", AppController.getInstance().getSearchParams(),
                    new Response.Listener<JSONObject>() {
                        public void onResponse(JSONObject response) {
                            Utils.Misc.logNgr(LOG_TAG, response.toString());

                            try {
                                // The count replaces the button text; on a missing adsNum key the
                                // JSONException is caught and the old text stays.
                                mAdsNumResults = response.getInt("adsNum");

                                if (mAdsNumResults == 0) {
                                    mSearchObjavlBtn.setText("Объектов нет");
                                } else {
                                    // The three word forms go to Utils.Text.numDecl, which picks
                                    // the one to show after the formatted count.
                                    String[] strArray = new String[]{"объект", "объекта", "объектов"};
                                    String objectsText = Utils.Text.numDecl(mAdsNumResults, strArray);

                                    mSearchObjavlBtn.setText(Html.fromHtml("Показать " + "<strong>" + Utils.Text.formatNum(mAdsNumResults) + "</strong> " + objectsText));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            }).commitRequest("updateAdsCountFromServer");

        }
    }


    /**
     * Collects every input into a new JSONObject and stores it in AppController; the count, save
     * and results flows all read it from there.
     */
    private void fillSearchGetParams () {
        mSearchParams = new JSONObject();
        try {
            mSearchParams.put("cat", mRazdelSpinner.getSelectedItemId());
            mSearchParams.put("period", mPeriodSpinner.getSelectedItemId());

            // 99 is the all option of the new-building spinner and is sent as the text all; any
            // other id is sent as a number.
            long realtyTypeId = mRealtyTypesSpinner.getSelectedItemId();
            if ( realtyTypeId == 99 )
                mSearchParams.put("new_building", "all");
            else
                mSearchParams.put("new_building", realtyTypeId);

            mSearchParams.put("price_from", mPriceFrom.getText().toString());
            mSearchParams.put("price_to", mPriceTo.getText().toString());
            mSearchParams.put("square_from", mSquareFrom.getText().toString());
            mSearchParams.put("square_to", mSquareTo.getText().toString());
            mSearchParams.put("keyword", mKeywordField.getText().toString());
            mSearchParams.put("obvlNum", mObvlNumField.getText().toString());
            mSearchParams.put("withPhotos", mWithPhotos.isChecked() ? "1" : "0");
            mSearchParams.put("withVideo", mWithVideo.isChecked() ? "1" : "0");

            // The filter save request needs the user and filter fields; id is added only for an
            // existing filter so that a new one is created.
            if ( mInFilterMode ) {
                mSearchParams.put("user_id",
                        Integer.toString(Utils.DorrarexUserUtils.getUserId(getActivity())));
                if ( mFilterId > 0 )
                    mSearchParams.put("id", Integer.toString(mFilterId));
                mSearchParams.put("filter_title", mFilterName.getText().toString());
                mSearchParams.put("sort", String.valueOf(mSortBySpinner.getSelectedItemId()));
                mSearchParams.put("photo", mWithPhotos.isChecked() ? "1" : "0");
                mSearchParams.put("video", mWithVideo.isChecked() ? "1" : "0");
            }

            // The last count from the server travels with the parameters; it stays 0 until a count
            // response has arrived.
            mSearchParams.put("adsNumResults", mAdsNumResults);

            // Each id is put in front of the string, so the order is reversed; checked ids [5, 7]
            // give 7,5, with a trailing comma.
            String typeIds = "";

            for (Integer id : mCheckboxesIds) {
                typeIds = id + "," + typeIds;
            }

            // The realty type goes first and the single trailing comma is cut off: realty 40 with
            // [5, 7] gives 40,7,5, and with no checked ids just 40.
            typeIds = mRealtySpinner.getSelectedItemId() + "," + typeIds;
            typeIds = typeIds.substring(0, typeIds.length() - 1);

            mSearchParams.put("type", typeIds);

            // The separate-entrance checkbox is shown only for realty type 18, so only then is it
            // sent.
            if ( mRealtySpinner.getSelectedItemId() == 18 ) {
                mSearchParams.put("separateEntrance", mSeparateEntrance.isChecked() ? "1" : "0");
            }

            // An empty district list is sent as all, so the trim below only ever runs on a
            // non-empty string.
            if ( mRaionsIds.isEmpty() )
                mSearchParams.put("raionsIds", "all");
            else {
                String raionIds = "";

                for (Integer id : mRaionsIds) {
                    raionIds = id + "," + raionIds;
                }

                // As with the types, the ids end up reversed with one trailing comma cut off:
                // districts [3, 8] become 8,3.
                raionIds = raionIds.substring(0, raionIds.length() - 1);

                mSearchParams.put("raionsIds", raionIds);
            }
            // Only reached when every put succeeds; after a JSONException the previous parameters
            // stay in AppController.
            AppController.getInstance().setSearchParams(mSearchParams);

        } catch (JSONException e) {
        }
    }
}
