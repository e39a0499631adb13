/*
 * ButterKnife binder for FiltersFragment. bind finds the loading indicator, the empty-list text,
 * the filter RecyclerView and the add button by id in the source view and casts each into the
 * matching fragment field; findRequiredView fails when an id is absent.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

public class FiltersFragment$$ViewBinder<T extends ru.dorrarex.frags.FiltersFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loadingIndicator, "field 'mLoadingIndicator'");
    target.mLoadingIndicator = finder.castView(view, R.id.loadingIndicator, "field 'mLoadingIndicator'");
    view = finder.findRequiredView(source, R.id.noFilters, "field 'mNoFilters'");
    target.mNoFilters = finder.castView(view, R.id.noFilters, "field 'mNoFilters'");
    view = finder.findRequiredView(source, R.id.filtersRecyclerView, "field 'mFiltersRecyclerView'");
    target.mFiltersRecyclerView = finder.castView(view, R.id.filtersRecyclerView, "field 'mFiltersRecyclerView'");
    view = finder.findRequiredView(source, R.id.addFilterBtn, "field 'mAddFilterBtn'");
    target.mAddFilterBtn = finder.castView(view, R.id.addFilterBtn, "field 'mAddFilterBtn'");
  }

  /**
   * Clears all four fields, so the fragment keeps no references to views from a layout that has
   * gone.
   */
  @Override public void unbind(T target) {
    target.mLoadingIndicator = null;
    target.mNoFilters = null;
    target.mFiltersRecyclerView = null;
    target.mAddFilterBtn = null;
  }
}
