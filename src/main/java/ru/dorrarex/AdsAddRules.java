/*
 * Shows the ad-posting rules screen inside the shared drawer layout. It checks the add-ad drawer
 * entry and adds an AdsAddRulesFragment to R.id.container, but only on first creation, when no
 * fragment with that tag is present yet.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.AdsAddRulesFragment;
import ru.dorrarex.model.AppMenu;

public class AdsAddRules extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, which creates the navigation menu.
        mNavigationView.getMenu().getItem(AppMenu.ADD_OBVL.getPositionInMenu()).setChecked(true);

        // The tag lookup prevents a duplicate fragment after the activity is recreated.
        if (getSupportFragmentManager().findFragmentByTag(AdsAddRulesFragment.class.getSimpleName()) == null) {
            Fragment fragment = AdsAddRulesFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, AdsAddRulesFragment.class.getSimpleName())
                    .commit();
        }
    }
}
