/*
 * Entry screen of the app. On every creation it asks SpinnerItemData and CommonData to fetch their
 * data, sets a fixed action-bar subtitle, and, only on first creation, adds MainFragment to
 * R.id.container. onStart checks the MAIN drawer entry and writes a log line.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;

import ru.dorrarex.frags.MainFragment;
import ru.dorrarex.inc.CommonData;
import ru.dorrarex.inc.SpinnerItemData;
import ru.dorrarex.inc.Utils;
import ru.dorrarex.model.AppMenu;

public class Main extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SpinnerItemData itemData = new SpinnerItemData(this);
        // Unlike the fragment step below, these two calls are not guarded, so they also run when
        // the activity is recreated.
        itemData.getSearchFormData();

        CommonData commonData = new CommonData(this);
        commonData.getData();

        // The bar is non-null here because BaseActivity.onCreate installed the toolbar as the
        // support action bar.
        ActionBar bar = getSupportActionBar();
        bar.setSubtitle("Недвижимость в Тюмени");

        if (getSupportFragmentManager().findFragmentByTag(MainFragment.class.getSimpleName()) == null) {
            Fragment fragment = MainFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, MainFragment.class.getSimpleName())
                    .commit();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so the MAIN entry is checked again after returning from another
        // screen.
        mNavigationView.getMenu().getItem(AppMenu.MAIN.getPositionInMenu()).setChecked(true);
        // LOG_TAG is inherited, so this logs under "BaseActivity".
        Utils.Misc.logNgr(LOG_TAG, "onStart");
    }
}
