/*
 * Looks up the progress bar and the ads list by id in the given source, casts each to its field's
 * type and stores it in the MyAdsFragment target; unbind sets both fields back to null.
 */
package ru.dorrarex.frags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.dorrarex.R;

// Generated code from Butter Knife. Do not modify!
public class MyAdsFragment$$ViewBinder<T extends ru.dorrarex.frags.MyAdsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The text passed with each id names the field in the error findRequiredView raises when that
   * view is missing from the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.obvlsRecyclerView, "field 'mObvlsRecyclerView'");
    target.mObvlsRecyclerView = finder.castView(view, R.id.obvlsRecyclerView, "field 'mObvlsRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mObvlsRecyclerView = null;
  }
}
