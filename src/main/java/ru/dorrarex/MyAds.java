/*
 * Hosts the user's own ads list. It checks the MY_OBVL drawer entry and adds a MyAdsFragment to
 * R.id.container on first creation only.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.MyAdsFragment;
import ru.dorrarex.model.AppMenu;

public class MyAds extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the menu that super.onCreate builds.
        mNavigationView.getMenu().getItem(AppMenu.MY_OBVL.getPositionInMenu()).setChecked(true);

        // Skipped after recreation, when the tagged fragment is restored automatically.
        if (getSupportFragmentManager().findFragmentByTag(MyAdsFragment.class.getSimpleName()) == null) {
            Fragment fragment = MyAdsFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, MyAdsFragment.class.getSimpleName())
                    .commit();
        }
    }
}
