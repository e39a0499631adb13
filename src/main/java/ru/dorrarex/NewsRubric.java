/*
 * Lists the news of one rubric, chosen by the "rubric_id" extra. It checks the NEWS drawer entry
 * and, on first creation only, adds a NewsRubricFragment to R.id.container.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.NewsRubricFragment;
import ru.dorrarex.model.AppMenu;

public class NewsRubric extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every news screen checks the same NEWS entry.
        mNavigationView.getMenu().getItem(AppMenu.NEWS.getPositionInMenu()).setChecked(true);

        int rubric_id;
        Intent intent;
        Fragment fragment;
        FragmentManager fragmentManager;
        // The tag lookup stops a second fragment from being added after the activity is recreated.
        if (getSupportFragmentManager().findFragmentByTag(NewsRubricFragment.class.getSimpleName()) == null) {
            intent = getIntent();
            // A missing extra yields 0, which, unlike the news and forum screens, is passed on
            // without a check.
            rubric_id = intent.getIntExtra("rubric_id", 0);

            fragment = NewsRubricFragment.newInstance(rubric_id);
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, NewsRubricFragment.class.getSimpleName())
                    .commit();
        }
    }
}
