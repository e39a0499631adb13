/*
 * ButterKnife binder for AdsAddRulesFragment. bind finds the continue button and the consent
 * checkbox by id and casts them into the fragment's fields, using findRequiredView, which fails if
 * either view is missing. unbind sets both fields back to null.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

public class AdsAddRulesFragment$$ViewBinder<T extends ru.dorrarex.frags.AdsAddRulesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.goToAddAdsBtn, "field 'mGoToAddAdsBtn'");
    target.mGoToAddAdsBtn = finder.castView(view, R.id.goToAddAdsBtn, "field 'mGoToAddAdsBtn'");
    view = finder.findRequiredView(source, R.id.iAgree, "field 'mIAgree'");
    target.mIAgree = finder.castView(view, R.id.iAgree, "field 'mIAgree'");
  }

  @Override public void unbind(T target) {
    target.mGoToAddAdsBtn = null;
    target.mIAgree = null;
  }
}
