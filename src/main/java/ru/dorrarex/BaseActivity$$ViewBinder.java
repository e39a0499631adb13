/*
 * ButterKnife view binder for BaseActivity. It fills mCoordinatorLayout from the
 * R.id.coordinatorLayout view when ButterKnife.bind runs, and nulls it again on unbind.
 */
package ru.dorrarex;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import butterknife.ButterKnife;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If the id is absent from the inflated layout, findRequiredView fails, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
    target.mCoordinatorLayout = finder.castView(view, R.id.coordinatorLayout, "field 'mCoordinatorLayout'");
  }

  @Override public void unbind(T target) {
    target.mCoordinatorLayout = null;
  }
}
