/*
 * Shows one forum topic. After the base activity sets up, it checks the forum entry in the
 * navigation menu. Only when no topics fragment is attached yet, it builds one from the intent
 * extras and puts it into the container.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.TopicsListFragment;
import ru.dorrarex.model.AppMenu;

public class TopicsList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNavigationView.getMenu().getItem(AppMenu.FORUM.getPositionInMenu()).setChecked(true);

        // A recreated activity gets its fragment back under the same tag, so this check keeps a
        // second copy from being stacked on top.
        if (getSupportFragmentManager().findFragmentByTag(TopicsListFragment.class.getSimpleName()) == null) {

            // получаем данные переданные в intent`e
            Intent intent = getIntent();
            // An extra missing from the intent reads as 0. Callers in this document send topic_id
            // together with either topic_unread or topic_status, never all four.
            int tid = intent.getIntExtra("topic_id", 0);
            int unread = intent.getIntExtra("topic_unread", 0);
            int post_id = intent.getIntExtra("post_id", 0);
            int topic_status = intent.getIntExtra("topic_status", 0);
            // создаем вью с передачей данных
            Fragment fragment = TopicsListFragment.newInstance(tid, unread, post_id, topic_status);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment, TopicsListFragment.class.getSimpleName())
                    .commit();
        }
    }
}
