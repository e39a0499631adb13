/*
 * Hosts the ad add/edit screen on top of the shared drawer layout built by BaseActivity. After
 * super.onCreate it marks the add-ad drawer entry as checked, then, only when no fragment with its
 * tag exists yet, it reads the "obvl_id" extra and puts an AddEditAdsFragment for that id into
 * R.id.container.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.AddEditAdsFragment;
import ru.dorrarex.model.AppMenu;

public class AddEditAds extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, because mNavigationView and its menu items are created
        // there.
        mNavigationView.getMenu().getItem(AppMenu.ADD_OBVL.getPositionInMenu()).setChecked(true);
        int obvl_id;
        Intent intent;
        Fragment fragment;
        FragmentManager fragmentManager;

        // On recreation the fragment manager restores the tagged fragment itself, so this guard
        // keeps a second copy from being added.
        if (getSupportFragmentManager().findFragmentByTag(AddEditAdsFragment.class.getSimpleName()) == null) {
            intent = getIntent();
            // A missing extra yields 0, which is passed to the fragment unchanged.
            obvl_id = intent.getIntExtra("obvl_id", 0);

            fragment = AddEditAdsFragment.newInstance(obvl_id);
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment, AddEditAdsFragment.class.getSimpleName())
                            .commit();
        }
    }
}
