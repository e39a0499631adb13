package ru.dorrarex.frags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.dorrarex.R;

// Generated code from Butter Knife. Do not modify!
public class ForumListFragment$$ViewBinder<T extends ru.dorrarex.frags.ForumListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.forumProgressBar, "field 'mForumProgressBar'");
    target.mForumProgressBar = (ProgressBar) finder.castView(view, R.id.forumProgressBar, "field 'mForumProgressBar'");
    view = (View) finder.findRequiredView(source, R.id.forumMessage, "field 'mForumMessage'");
    target.mForumMessage = (TextView) finder.castView(view, R.id.forumMessage, "field 'mForumMessage'");
    view = (View) finder.findRequiredView(source, R.id.forumListRecyclerView, "field 'mForumTopicItemsRecyclerView'");
    target.mForumTopicItemsRecyclerView = (RecyclerView) finder.castView(view, R.id.forumListRecyclerView, "field 'mForumTopicItemsRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mForumProgressBar = null;
    target.mForumMessage = null;
    target.mForumTopicItemsRecyclerView = null;
  }
}
