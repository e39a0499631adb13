/*
 * Shared form screen for searching ads and for editing filters. On first creation it reads the
 * "filter_id" and "in_filter_mode" extras. A positive filter id checks the FILTERS drawer entry
 * and anything else checks SEARCH. Both values are then passed to an AdsAndFiltersForm placed in
 * R.id.container.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.AdsAndFiltersForm;
import ru.dorrarex.model.AppMenu;

public class SearchForm extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager;

        // The drawer check sits inside this guard, so after recreation this code checks no entry.
        if (getSupportFragmentManager().findFragmentByTag(AdsAndFiltersForm.class.getSimpleName()) == null) {
            int filter_id;
            Intent intent;
            boolean isInFilterMode;
            Fragment fragment;

            intent = getIntent();
            filter_id = intent.getIntExtra("filter_id", 0);
            // A missing flag defaults to false.
            isInFilterMode = intent.getBooleanExtra("in_filter_mode", false);

            // For example, filter_id = 5 checks FILTERS, while a missing extra, which gives 0,
            // checks SEARCH.
            if (filter_id > 0) {
                mNavigationView.getMenu().getItem(AppMenu.FILTERS.getPositionInMenu()).setChecked(true);
            }
            else {
                mNavigationView.getMenu().getItem(AppMenu.SEARCH.getPositionInMenu()).setChecked(true);
            }

            // The mode flag is passed on independently of the filter id, so a filter-mode form can
            // have id 0.
            fragment = AdsAndFiltersForm.newInstance(filter_id, isInFilterMode);
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, AdsAndFiltersForm.class.getSimpleName())
                    .commit();
        }
    }
}
