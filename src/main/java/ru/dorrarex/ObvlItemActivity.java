/*
 * Shows one ad in detail, chosen by the "obvl_id" extra. It checks the SEARCH drawer entry and,
 * only when no tagged fragment exists yet, adds an ObvlItemFragment for that id.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.ObvlItemFragment;
import ru.dorrarex.model.AppMenu;

public class ObvlItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Detail screens are marked under SEARCH in the drawer.
        mNavigationView.getMenu().getItem(AppMenu.SEARCH.getPositionInMenu()).setChecked(true);

        // This skips creation when the fragment is restored after recreation.
        if (getSupportFragmentManager().findFragmentByTag(ObvlItemFragment.class.getSimpleName()) == null) {
            Fragment fragment;
            FragmentManager fragmentManager;
            int obvl_id;
            Intent intent = getIntent();
            // A missing extra gives 0, which reaches the fragment unchecked.
            obvl_id = intent.getIntExtra("obvl_id", 0);
            fragment = ObvlItemFragment.newInstance(obvl_id);
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, ObvlItemFragment.class.getSimpleName())
                    .commit();
        }
    }
}
