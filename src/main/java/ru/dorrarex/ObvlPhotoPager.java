/*
 * Full-screen photo pager for an ad. It checks the SEARCH drawer entry, then, on first creation,
 * reads the "image_urls" array and the "pager_position" start index and adds an
 * ObvlPhotoPagerFragment built from them.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.ObvlPhotoPagerFragment;
import ru.dorrarex.model.AppMenu;

public class ObvlPhotoPager extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationView.getMenu().getItem(AppMenu.SEARCH.getPositionInMenu()).setChecked(true);

        // When the tagged fragment is restored after recreation, it keeps its own state and no new
        // one is made.
        if (getSupportFragmentManager().findFragmentByTag(ObvlPhotoPagerFragment.class.getSimpleName()) == null) {
            Fragment fragment;
            FragmentManager fragmentManager;
            String[] imageUrls;
            int pagerPosition;
            Intent intent = getIntent();

            // getStringArrayExtra returns null when the extra is absent, and that null is passed
            // to the fragment as is.
            imageUrls = intent.getStringArrayExtra("image_urls");
            // The start index defaults to 0, the first photo. It is not checked against the array
            // length here.
            pagerPosition = intent.getIntExtra("pager_position", 0);

            fragment = ObvlPhotoPagerFragment.newInstance(pagerPosition, imageUrls);
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, ObvlPhotoPagerFragment.class.getSimpleName())
                    .commit();
        }
    }
}
