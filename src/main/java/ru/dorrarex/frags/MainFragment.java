/*
 * Shows a main menu screen with six entries, each drawn by an icon, a label and a clickable
 * layout, plus number badges for total ads, the user's ads, favorites and filters. onCreateView
 * inflates fr_main and lets ButterKnife fill the view fields. It then gives all three views of an
 * entry a listener that sends that entry's AppMenu value to AppMenuActions.addMenuClick.
 * onActivityCreated starts initIconNums, which waits for a nonzero total from AppController, shows
 * it, and then fills the other three badges through the reload methods. onResume calls those
 * reload methods again whenever the total is already nonzero.
 */
package ru.dorrarex.frags;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import ru.dorrarex.AppController;
import ru.dorrarex.R;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.AppMenu;
import ru.dorrarex.model.AppMenuActions;
import ru.dorrarex.model.DorrarexUser;

public class MainFragment extends Fragment
{
    /**
     * Attaches an empty argument Bundle; nothing in this class reads getArguments.
     */
    public static MainFragment newInstance()
    {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used only as the tag of the polling log call in initIconNums.
     */
    final String LOG_TAG = MainFragment.class.getSimpleName();

    @Bind(R.id.searchIcon)
    ImageView mSearchIcon;
    @Bind(R.id.myObvlIcon)
    ImageView mMyObvlIcon;
    @Bind(R.id.addObvlIcon)
    ImageView mAddObvlIcon;
    @Bind(R.id.pcabIcon)
    ImageView mPcabIcon;
    @Bind(R.id.favorAdsIcon)
    ImageView mFavorAdsIcon;
    @Bind(R.id.filtersIcon)
    ImageView mFiltersIcon;



    @Bind(R.id.searchIconText)
    TextView mSearchIconText;
    @Bind(R.id.myObvlIconText)
    TextView mMyObvlIconText;
    @Bind(R.id.addObvlIconText)
    TextView mAddObvlIconText;
    @Bind(R.id.pcabIconText)
    TextView mPcabIconText;
    @Bind(R.id.favorAdsIconText)
    TextView mFavorAdsIconText;
    @Bind(R.id.filtersIconText)
    TextView mFiltersIconText;


    /**
     * These text views receive the counts; the layouts below wrap them and are switched between
     * VISIBLE and GONE.
     */
    @Bind(R.id.adsTotalNumText)
    TextView mAdsTotalNumText;
    @Bind(R.id.myAdsNumText)
    TextView mMyAdsNumText;
    @Bind(R.id.favorAdsNumText)
    TextView mFavorAdsNumText;
    @Bind(R.id.filtersNumText)
    TextView mFiltersNumText;

    @Bind(R.id.adsTotalNum)
    LinearLayout mAdsTotalNum;
    @Bind(R.id.myAdsNum)
    LinearLayout mMyAdsNum;
    @Bind(R.id.favorAdsNum)
    LinearLayout mFavorAdsNum;
    @Bind(R.id.filtersNum)
    LinearLayout mFiltersNum;

    /**
     * Whole-row layouts that make each menu entry clickable beyond its icon and label.
     */
    @Bind(R.id.clickableLayoutsearch)
    LinearLayout mClickableLayoutsearch;
    @Bind(R.id.clickableLayoutMyObvl)
    LinearLayout mClickableLayoutMyObvl;
    @Bind(R.id.clickableLayoutAddObvl)
    LinearLayout mClickableLayoutAddObvl;
    @Bind(R.id.clickableLayoutPcab)
    LinearLayout mClickableLayoutPcab;
    @Bind(R.id.clickableLayoutFavorAds)
    LinearLayout mClickableLayoutFavorAds;
    @Bind(R.id.clickableLayoutFilters)
    LinearLayout mClickableLayoutFilters;

    /**
     * Root of the inflated layout, kept in this field and returned to the fragment manager.
     */
    private View fView;

    public MainFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fView = inflater.inflate(R.layout.fr_main, container, false);
        // Must come before the bindClickOn calls, which call setOnClickListener on these fields
        // and would hit null without it.
        ButterKnife.bind(this, fView);

        // Each entry wires the same action to three views, so a tap anywhere on the row, its icon
        // or its label behaves alike.
        bindClickOnSearch(mSearchIcon);
        bindClickOnSearch(mSearchIconText);
        bindClickOnSearch(mClickableLayoutsearch);

        bindClickOnMyAds(mMyObvlIcon);
        bindClickOnMyAds(mMyObvlIconText);
        bindClickOnMyAds(mClickableLayoutMyObvl);

        bindClickOnAddObvl(mAddObvlIcon);
        bindClickOnAddObvl(mAddObvlIconText);
        bindClickOnAddObvl(mClickableLayoutAddObvl);

        bindClickOnPcab(mPcabIcon);
        bindClickOnPcab(mPcabIconText);
        bindClickOnPcab(mClickableLayoutPcab);

        bindClickOnFavor(mFavorAdsIcon);
        bindClickOnFavor(mFavorAdsIconText);
        bindClickOnFavor(mClickableLayoutFavorAds);

        bindClickOnFilters(mFiltersIcon);
        bindClickOnFilters(mFiltersIconText);
        bindClickOnFilters(mClickableLayoutFilters);

        return fView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the badge fields it writes are already bound.
        initIconNums();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A total of 0 means initIconNums is still polling and will run the reloads itself. On
        // first start with a nonzero total, both initIconNums and this branch run the three
        // reloads, once each.
        int adsNum = AppController.getInstance().getAdsNumTotal();
        if (adsNum > 0)
        {
            reloadAdsNumUser();
            reloadFavorNum();
            reloadFilters();
        }
    }

    /**
     * Fills the badges only once AppController reports a nonzero total, then runs all three
     * reloads in the same pass.
     */
    private void initIconNums()
    {
        int adsNum = AppController.getInstance().getAdsNumTotal();
        // There is no retry limit. While the total stays 0 and the fragment is added, this reposts
        // itself every 300 ms on a Handler of the calling thread.
        if (adsNum == 0)
        {
            // Total not loaded yet: retry shortly
            (new Handler()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Polling ends once the fragment has left its activity.
                    if (!isAdded()) return;
                    initIconNums();
                    Utils.Misc.logNgr(LOG_TAG, "initIconNums");
                }
            }, 300L);
        }
        else
        {
            // The total badge is only ever made VISIBLE here and never hidden by this class.
            mAdsTotalNumText.setText(String.valueOf(Utils.Text.formatNum(adsNum)));
            mAdsTotalNum.setVisibility(View.VISIBLE);
            reloadAdsNumUser();
            reloadFavorNum();
            reloadFilters();
        }
    }

    /**
     * With no user the badge is left as it is. Otherwise, for example, 0 own ads sets GONE, while
     * 5 sets the text from formatNum(5) and shows the badge.
     */
    public void reloadAdsNumUser()
    {
        DorrarexUser dorrarexUser = AppController.getInstance().getDorrarexUser();
        if (dorrarexUser != null)
        {
            int adsNumUser = dorrarexUser.getAdsNumUser();
            if (adsNumUser > 0) {
                mMyAdsNumText.setText(String.valueOf(
                        Utils.Text.formatNum(adsNumUser)
                ));
                mMyAdsNum.setVisibility(View.VISIBLE);
            }
            else
            {
                mMyAdsNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike the other badges, the filter count is shown raw without formatNum, so 3 displays as
     * "3". A null user leaves the badge unchanged.
     */
    public void reloadFilters()
    {
        DorrarexUser dorrarexUser = AppController.getInstance().getDorrarexUser();
        if (dorrarexUser != null) {
            int filtersNum = dorrarexUser.getFiltersNum();

            if (filtersNum > 0) {
                mFiltersNumText.setText(String.valueOf(filtersNum));
                mFiltersNum.setVisibility(View.VISIBLE);
            }
            else
            {
                mFiltersNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the count from AppController rather than the user, so it updates even when no user is
     * set. A count of 0 or less hides the badge.
     */
    public void reloadFavorNum()
    {
        int favorAdsNum = AppController.getInstance().getFavorAdsNum();
        if (favorAdsNum > 0)
        {
            mFavorAdsNumText.setText(String.valueOf(favorAdsNum));
            mFavorAdsNum.setVisibility(View.VISIBLE);
        }
        else
        {
            mFavorAdsNum.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any listener already on the view. On click the hosting activity is cast to
     * AppCompatActivity, so the host must be one.
     */
    public void bindClickOnSearch(View view)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenuActions.addMenuClick((AppCompatActivity)MainFragment.this.getActivity(),
                        AppMenu.SEARCH);
            }
        });
    }

    /**
     * Sends MY_OBVL; works as bindClickOnSearch does.
     */
    public void bindClickOnMyAds(View view)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenuActions.addMenuClick((AppCompatActivity)MainFragment.this.getActivity(),
                        AppMenu.MY_OBVL);
            }
        });
    }

    /**
     * Sends ADD_OBVL with the same cast of the host activity.
     */
    public void bindClickOnAddObvl(View view)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenuActions.addMenuClick((AppCompatActivity)MainFragment.this.getActivity(),
                        AppMenu.ADD_OBVL);
            }
        });
    }

    /**
     * Sends PERSONAL_CAB for the pcab row.
     */
    public void bindClickOnPcab(View view)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenuActions.addMenuClick((AppCompatActivity)MainFragment.this.getActivity(),
                        AppMenu.PERSONAL_CAB);
            }
        });
    }

    /**
     * Sends FAVORITES for the favorites row.
     */
    public void bindClickOnFavor(View view)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenuActions.addMenuClick((AppCompatActivity)MainFragment.this.getActivity(),
                        AppMenu.FAVORITES);
            }
        });
    }

    /**
     * Sends FILTERS for the filters row.
     */
    public void bindClickOnFilters(View view)
    {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppMenuActions.addMenuClick((AppCompatActivity)MainFragment.this.getActivity(),
                        AppMenu.FILTERS);
            }
        });
    }
}
