/*
 * Opens the topic list of one forum, chosen by the "forum_id" extra. It checks no drawer entry. A
 * fragment is added only on first creation, and only for a positive id.
 */
package ru.dorrarex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import ru.dorrarex.frags.ForumListFragment;

public class ForumList extends BaseActivity {

    /**
     * Static field that hides the inherited LOG_TAG inside this class.
     */
    final static String LOG_TAG = ForumList.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int fid;
        Intent intent;
        Fragment fragment;
        FragmentManager fragmentManager;

        if (getSupportFragmentManager().findFragmentByTag(ForumListFragment.class.getSimpleName()) == null) {
            intent = getIntent();
            fid = intent.getIntExtra("forum_id", 0);

            // A missing extra gives fid = 0, so no fragment is added and the container stays
            // empty. An id such as 7 creates ForumListFragment.newInstance(7).
            if (fid > 0) {
                fragment = ForumListFragment.newInstance(fid);
                fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment, ForumListFragment.class.getSimpleName())
                        .commit();
            }
        }
    }
}
