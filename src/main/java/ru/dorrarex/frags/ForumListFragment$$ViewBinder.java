/*
 * Wires ForumListFragment's progress bar, message text and topic list fields to views looked up by
 * id in the given source, and sets the same three fields back to null on unbind.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

// Generated code from Butter Knife. Do not modify!
public class ForumListFragment$$ViewBinder<T extends ru.dorrarex.frags.ForumListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails during binding; the quoted
   * string names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.forumProgressBar, "field 'mForumProgressBar'");
    target.mForumProgressBar = finder.castView(view, R.id.forumProgressBar, "field 'mForumProgressBar'");
    view = finder.findRequiredView(source, R.id.forumMessage, "field 'mForumMessage'");
    target.mForumMessage = finder.castView(view, R.id.forumMessage, "field 'mForumMessage'");
    view = finder.findRequiredView(source, R.id.forumListRecyclerView, "field 'mForumTopicItemsRecyclerView'");
    target.mForumTopicItemsRecyclerView = finder.castView(view, R.id.forumListRecyclerView, "field 'mForumTopicItemsRecyclerView'");
  }

  /**
   * Clears exactly the fields bind assigned, so the fragment stops referencing those views.
   */
  @Override public void unbind(T target) {
    target.mForumProgressBar = null;
    target.mForumMessage = null;
    target.mForumTopicItemsRecyclerView = null;
  }
}
