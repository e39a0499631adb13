/*
 * Sets ObvlPhotoPagerFragment's mPager to the required view with id pager, cast to ViewPager, and
 * clears it again in unbind.
 */
package ru.dorrarex.frags;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

public class ObvlPhotoPagerFragment$$ViewBinder<T extends ObvlPhotoPagerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
  }

  @Override public void unbind(T target) {
    target.mPager = null;
  }
}
