/*
 * Copies views from an inflated layout into the view fields of a MainFragment, and clears them
 * again. bind looks up each of 26 ids through the Finder in the given source, casts each view to
 * the type of its field and assigns it. unbind sets the same 26 fields back to null.
 * ButterKnife.bind(target, view) finds this class by the $$ViewBinder suffix on the target's class
 * name and calls bind, so these ids and fields must match the @Bind annotations on MainFragment.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

/**
 * Writing the fields directly works only because this class is in the same package as
 * MainFragment, whose bound fields carry no access modifier.
 */
public class MainFragment$$ViewBinder<T extends ru.dorrarex.frags.MainFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view passed to ButterKnife.bind, and the finder decides how ids are
   * resolved inside it. findRequiredView throws with the quoted description when an id has no
   * view, and castView throws with the same description when the view is not of the field's type.
   * The cast type is inferred from the assigned field, so an ImageView field receives an ImageView
   * and a LinearLayout field a LinearLayout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Holds each looked-up view only until the next lookup; only the target's fields keep
    // references.
    View view;
    // Lookups run in this fixed order, so a missing or mistyped view stops binding part way,
    // leaving earlier fields set and later ones null.
    view = finder.findRequiredView(source, R.id.searchIcon, "field 'mSearchIcon'");
    target.mSearchIcon = finder.castView(view, R.id.searchIcon, "field 'mSearchIcon'");
    view = finder.findRequiredView(source, R.id.myObvlIcon, "field 'mMyObvlIcon'");
    target.mMyObvlIcon = finder.castView(view, R.id.myObvlIcon, "field 'mMyObvlIcon'");
    view = finder.findRequiredView(source, R.id.addObvlIcon, "field 'mAddObvlIcon'");
    target.mAddObvlIcon = finder.castView(view, R.id.addObvlIcon, "field 'mAddObvlIcon'");
    view = finder.findRequiredView(source, R.id.pcabIcon, "field 'mPcabIcon'");
    target.mPcabIcon = finder.castView(view, R.id.pcabIcon, "field 'mPcabIcon'");
    view = finder.findRequiredView(source, R.id.favorAdsIcon, "field 'mFavorAdsIcon'");
    target.mFavorAdsIcon = finder.castView(view, R.id.favorAdsIcon, "field 'mFavorAdsIcon'");
    view = finder.findRequiredView(source, R.id.filtersIcon, "field 'mFiltersIcon'");
    target.mFiltersIcon = finder.castView(view, R.id.filtersIcon, "field 'mFiltersIcon'");
    // The label text views follow, in the same order as their icons.
    view = finder.findRequiredView(source, R.id.searchIconText, "field 'mSearchIconText'");
    target.mSearchIconText = finder.castView(view, R.id.searchIconText, "field 'mSearchIconText'");
    view = finder.findRequiredView(source, R.id.myObvlIconText, "field 'mMyObvlIconText'");
    target.mMyObvlIconText = finder.castView(view, R.id.myObvlIconText, "field 'mMyObvlIconText'");
    view = finder.findRequiredView(source, R.id.addObvlIconText, "field 'mAddObvlIconText'");
    target.mAddObvlIconText = finder.castView(view, R.id.addObvlIconText, "field 'mAddObvlIconText'");
    view = finder.findRequiredView(source, R.id.pcabIconText, "field 'mPcabIconText'");
    target.mPcabIconText = finder.castView(view, R.id.pcabIconText, "field 'mPcabIconText'");
    view = finder.findRequiredView(source, R.id.favorAdsIconText, "field 'mFavorAdsIconText'");
    target.mFavorAdsIconText = finder.castView(view, R.id.favorAdsIconText, "field 'mFavorAdsIconText'");
    view = finder.findRequiredView(source, R.id.filtersIconText, "field 'mFiltersIconText'");
    target.mFiltersIconText = finder.castView(view, R.id.filtersIconText, "field 'mFiltersIconText'");
    // Next come the four count text views, then the four layouts around them that MainFragment
    // shows or hides.
    view = finder.findRequiredView(source, R.id.adsTotalNumText, "field 'mAdsTotalNumText'");
    target.mAdsTotalNumText = finder.castView(view, R.id.adsTotalNumText, "field 'mAdsTotalNumText'");
    view = finder.findRequiredView(source, R.id.myAdsNumText, "field 'mMyAdsNumText'");
    target.mMyAdsNumText = finder.castView(view, R.id.myAdsNumText, "field 'mMyAdsNumText'");
    view = finder.findRequiredView(source, R.id.favorAdsNumText, "field 'mFavorAdsNumText'");
    target.mFavorAdsNumText = finder.castView(view, R.id.favorAdsNumText, "field 'mFavorAdsNumText'");
    view = finder.findRequiredView(source, R.id.filtersNumText, "field 'mFiltersNumText'");
    target.mFiltersNumText = finder.castView(view, R.id.filtersNumText, "field 'mFiltersNumText'");
    view = finder.findRequiredView(source, R.id.adsTotalNum, "field 'mAdsTotalNum'");
    target.mAdsTotalNum = finder.castView(view, R.id.adsTotalNum, "field 'mAdsTotalNum'");
    view = finder.findRequiredView(source, R.id.myAdsNum, "field 'mMyAdsNum'");
    target.mMyAdsNum = finder.castView(view, R.id.myAdsNum, "field 'mMyAdsNum'");
    view = finder.findRequiredView(source, R.id.favorAdsNum, "field 'mFavorAdsNum'");
    target.mFavorAdsNum = finder.castView(view, R.id.favorAdsNum, "field 'mFavorAdsNum'");
    view = finder.findRequiredView(source, R.id.filtersNum, "field 'mFiltersNum'");
    target.mFiltersNum = finder.castView(view, R.id.filtersNum, "field 'mFiltersNum'");
    // The six clickable row layouts come last. MainFragment gives each the same click action as
    // the icon and label of its row.
    view = finder.findRequiredView(source, R.id.clickableLayoutsearch, "field 'mClickableLayoutsearch'");
    target.mClickableLayoutsearch = finder.castView(view, R.id.clickableLayoutsearch, "field 'mClickableLayoutsearch'");
    view = finder.findRequiredView(source, R.id.clickableLayoutMyObvl, "field 'mClickableLayoutMyObvl'");
    target.mClickableLayoutMyObvl = finder.castView(view, R.id.clickableLayoutMyObvl, "field 'mClickableLayoutMyObvl'");
    view = finder.findRequiredView(source, R.id.clickableLayoutAddObvl, "field 'mClickableLayoutAddObvl'");
    target.mClickableLayoutAddObvl = finder.castView(view, R.id.clickableLayoutAddObvl, "field 'mClickableLayoutAddObvl'");
    view = finder.findRequiredView(source, R.id.clickableLayoutPcab, "field 'mClickableLayoutPcab'");
    target.mClickableLayoutPcab = finder.castView(view, R.id.clickableLayoutPcab, "field 'mClickableLayoutPcab'");
    view = finder.findRequiredView(source, R.id.clickableLayoutFavorAds, "field 'mClickableLayoutFavorAds'");
    target.mClickableLayoutFavorAds = finder.castView(view, R.id.clickableLayoutFavorAds, "field 'mClickableLayoutFavorAds'");
    view = finder.findRequiredView(source, R.id.clickableLayoutFilters, "field 'mClickableLayoutFilters'");
    target.mClickableLayoutFilters = finder.castView(view, R.id.clickableLayoutFilters, "field 'mClickableLayoutFilters'");
  }

  /**
   * Clears every field that bind sets, the same 26. The target then no longer holds views of the
   * released layout, and any use of these fields needs a fresh bind first.
   */
  @Override public void unbind(T target) {
    target.mSearchIcon = null;
    target.mMyObvlIcon = null;
    target.mAddObvlIcon = null;
    target.mPcabIcon = null;
    target.mFavorAdsIcon = null;
    target.mFiltersIcon = null;
    target.mSearchIconText = null;
    target.mMyObvlIconText = null;
    target.mAddObvlIconText = null;
    target.mPcabIconText = null;
    target.mFavorAdsIconText = null;
    target.mFiltersIconText = null;
    target.mAdsTotalNumText = null;
    target.mMyAdsNumText = null;
    target.mFavorAdsNumText = null;
    target.mFiltersNumText = null;
    target.mAdsTotalNum = null;
    target.mMyAdsNum = null;
    target.mFavorAdsNum = null;
    target.mFiltersNum = null;
    target.mClickableLayoutsearch = null;
    target.mClickableLayoutMyObvl = null;
    target.mClickableLayoutAddObvl = null;
    target.mClickableLayoutPcab = null;
    target.mClickableLayoutFavorAds = null;
    target.mClickableLayoutFilters = null;
  }
}
