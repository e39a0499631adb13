/*
 * Shows a single news item chosen by the "news_id" extra. It checks the NEWS drawer entry, and on
 * first creation adds a NewsFragment to R.id.container, but only for a positive id.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.NewsFragment;
import ru.dorrarex.model.AppMenu;

public class NewsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on the navigation menu that super.onCreate has just built.
        mNavigationView.getMenu().getItem(AppMenu.NEWS.getPositionInMenu()).setChecked(true);

        int news_id;
        Intent intent;
        Fragment fragment;
        FragmentManager fragmentManager;

        // A restored fragment after recreation makes this whole block skip.
        if (getSupportFragmentManager().findFragmentByTag(NewsFragment.class.getSimpleName()) == null) {
            intent = getIntent();
            news_id = intent.getIntExtra("news_id", 0);

            // A missing extra gives news_id = 0, which leaves the container empty. An id such as
            // 42 shows NewsFragment.newInstance(42).
            if (news_id > 0) {
                fragment = NewsFragment.newInstance(news_id);
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment, NewsFragment.class.getSimpleName())
                        .commit();
            }
        }
    }
}
