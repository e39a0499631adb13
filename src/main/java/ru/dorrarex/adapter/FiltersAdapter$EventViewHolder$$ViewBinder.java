/*
 * Binds the four views of a filter row to the holder's fields by resource id. A missing view fails
 * with a message naming the field. Unbind clears the same four fields so the holder no longer
 * points at the views.
 */
package ru.dorrarex.adapter;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

public class FiltersAdapter$EventViewHolder$$ViewBinder<T extends FiltersAdapter.EventViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error carrying the given description when the id is absent, and
    // castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.filterName, "field 'mFilterName'");
    target.mFilterName = finder.castView(view, R.id.filterName, "field 'mFilterName'");
    view = finder.findRequiredView(source, R.id.editFilterBtn, "field 'mEditFilterBtn'");
    target.mEditFilterBtn = finder.castView(view, R.id.editFilterBtn, "field 'mEditFilterBtn'");
    view = finder.findRequiredView(source, R.id.deleteFiterBtn, "field 'mDeleteFiterBtn'");
    target.mDeleteFiterBtn = finder.castView(view, R.id.deleteFiterBtn, "field 'mDeleteFiterBtn'");
    view = finder.findRequiredView(source, R.id.filterItemLayout, "field 'mFilterItemLayout'");
    target.mFilterItemLayout = finder.castView(view, R.id.filterItemLayout, "field 'mFilterItemLayout'");
  }

  @Override public void unbind(T target) {
    target.mFilterName = null;
    target.mEditFilterBtn = null;
    target.mDeleteFiterBtn = null;
    target.mFilterItemLayout = null;
  }
}
