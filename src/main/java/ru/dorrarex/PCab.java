/*
 * Hosts the personal cabinet screen. It checks the PERSONAL_CAB drawer entry and adds a
 * PCabFragment to R.id.container on first creation only.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.PCabFragment;
import ru.dorrarex.model.AppMenu;

public class PCab extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mNavigationView exists only after super.onCreate.
        mNavigationView.getMenu().getItem(AppMenu.PERSONAL_CAB.getPositionInMenu()).setChecked(true);

        // This prevents a duplicate when the system recreates the activity.
        if (getSupportFragmentManager().findFragmentByTag(PCabFragment.class.getSimpleName()) == null) {
            Fragment fragment = PCabFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, PCabFragment.class.getSimpleName())
                    .commit();
        }
    }
}
