/*
 * Fills MyFavoriteAdsFragment's progress bar, ads list and empty-list text from views found by id
 * in the source, casting each to its field's type; unbind clears all three fields so the fragment
 * keeps no views after its layout is gone.
 */
package ru.dorrarex.frags;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.dorrarex.R;

// Generated code from Butter Knife. Do not modify!
public class MyFavoriteAdsFragment$$ViewBinder<T extends ru.dorrarex.frags.MyFavoriteAdsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.obvlsRecyclerView, "field 'mObvlsRecyclerView'");
    target.mObvlsRecyclerView = finder.castView(view, R.id.obvlsRecyclerView, "field 'mObvlsRecyclerView'");
    // The no_obvl view must exist in the layout too, or binding fails with an error naming
    // mNoObvl.
    view = finder.findRequiredView(source, R.id.no_obvl, "field 'mNoObvl'");
    target.mNoObvl = finder.castView(view, R.id.no_obvl, "field 'mNoObvl'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mObvlsRecyclerView = null;
    target.mNoObvl = null;
  }
}
