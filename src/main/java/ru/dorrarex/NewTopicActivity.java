/*
 * Hosts the new-topic form for one forum. It checks the FORUM drawer entry. On first creation it
 * reads the "forum_id" extra and adds a NewTopicFragment only when that id is positive.
 */
package ru.dorrarex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.NewTopicFragment;
import ru.dorrarex.model.AppMenu;

public class NewTopicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavigationView.getMenu().getItem(AppMenu.FORUM.getPositionInMenu()).setChecked(true);

        FragmentManager fragmentManager;

        // When the tagged fragment was restored after recreation, the extra is not read again.
        if (getSupportFragmentManager().findFragmentByTag(NewTopicFragment.class.getSimpleName()) == null) {
            int forum_id = getIntent().getIntExtra("forum_id", 0);
            // With no extra the id is 0, so nothing is added and the container stays empty.
            if (forum_id > 0) {
                Fragment fragment = NewTopicFragment.newInstance(forum_id);
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment, NewTopicFragment.class.getSimpleName())
                        .commit();
            }
        }
    }
}
