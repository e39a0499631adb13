/*
 * Binds the three view fields of NewsRubricFragment to views in an inflated layout. bind looks up
 * each id in source, fails if a view is missing, casts the view to the field's type and assigns
 * it. unbind clears the same three fields, so the fragment keeps no reference to views that are
 * gone.
 */
package ru.dorrarex.frags;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import ru.dorrarex.R;

public class NewsRubricFragment$$ViewBinder<T extends NewsRubricFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.newsLoadingProgressBar, "field 'newsLoadingProgressBar'");
    target.newsLoadingProgressBar = finder.castView(view, R.id.newsLoadingProgressBar, "field 'newsLoadingProgressBar'");
    view = finder.findRequiredView(source, R.id.newsList, "field 'newsList'");
    target.newsList = finder.castView(view, R.id.newsList, "field 'newsList'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.newsLoadingProgressBar = null;
    target.newsList = null;
    target.mSwipeRefreshLayout = null;
  }
}
