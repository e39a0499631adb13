/*
 * Hosts the saved-filters screen. It checks the FILTERS drawer entry after the base layout exists,
 * then adds a FiltersFragment to R.id.container only on first creation, when no fragment with that
 * tag is present.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.FiltersFragment;
import ru.dorrarex.model.AppMenu;

public class Filters extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mNavigationView is only non-null after super.onCreate.
        mNavigationView.getMenu().getItem(AppMenu.FILTERS.getPositionInMenu()).setChecked(true);

        FragmentManager fragmentManager;

        // After recreation the tagged fragment is restored, so adding it again would stack two.
        if (getSupportFragmentManager().findFragmentByTag(FiltersFragment.class.getSimpleName()) == null) {
            Fragment fragment = FiltersFragment.newInstance();
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, FiltersFragment.class.getSimpleName())
                    .commit();
        }
    }
}
