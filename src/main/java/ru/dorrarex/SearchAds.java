/*
 * Hosts the ad search results screen. It checks the SEARCH drawer entry after the base layout is
 * built, then adds a SearchAdsFragment to R.id.container only when no fragment with that tag
 * exists yet.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.SearchAdsFragment;
import ru.dorrarex.model.AppMenu;

public class SearchAds extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must follow super.onCreate, which creates the menu.
        mNavigationView.getMenu().getItem(AppMenu.SEARCH.getPositionInMenu()).setChecked(true);

        FragmentManager fragmentManager;

        // Restored fragments after recreation skip this block.
        if (getSupportFragmentManager().findFragmentByTag(SearchAdsFragment.class.getSimpleName()) == null) {
            Fragment fragment = SearchAdsFragment.newInstance();
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, SearchAdsFragment.class.getSimpleName())
                    .commit();
        }
    }
}
