/*
 * Hosts the login screen. onCreate adds a LoginFragment to R.id.container once per fresh creation.
 * onStart re-checks the login/nickname drawer entry each time the screen becomes visible.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.LoginFragment;
import ru.dorrarex.model.AppMenu;

public class Login extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tag check keeps a restored LoginFragment from being duplicated on recreation.
        if (getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName()) == null) {
            Fragment fragment = LoginFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, LoginFragment.class.getSimpleName())
                    .commit();
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        // Doing this in onStart, not onCreate, re-applies the check whenever the user returns to
        // this screen.
        mNavigationView.getMenu().getItem(AppMenu.ENTER_OR_NICKNAME.getPositionInMenu()).setChecked(true);
    }
}
