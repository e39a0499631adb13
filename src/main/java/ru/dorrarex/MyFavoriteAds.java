/*
 * Hosts the favourite ads list. It checks the FAVORITES drawer entry, then adds a
 * MyFavoriteAdsFragment to R.id.container on first creation only.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.MyFavoriteAdsFragment;
import ru.dorrarex.model.AppMenu;

public class MyFavoriteAds extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This depends on mNavigationView, which super.onCreate sets.
        mNavigationView.getMenu().getItem(AppMenu.FAVORITES.getPositionInMenu()).setChecked(true);

        // This guard avoids a duplicate fragment when the system recreates the activity.
        if (getSupportFragmentManager().findFragmentByTag(MyFavoriteAdsFragment.class.getSimpleName()) == null) {
            Fragment fragment = MyFavoriteAdsFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, MyFavoriteAdsFragment.class.getSimpleName())
                    .commit();
        }
    }
}
