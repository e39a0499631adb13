/*
 * Connects the eighteen view fields of ObvlsAdapter.EventViewHolder to views in a row layout and
 * releases them again. ButterKnife.bind, called in the holder's constructor, finds this class by
 * the holder's class name and calls bind. Each field is looked up by its resource id and cast to
 * the field's declared type. unbind clears the same eighteen fields.
 */
package ru.dorrarex.adapter;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

/**
 * T is limited to EventViewHolder or a subclass, so every field assigned below exists on the
 * target.
 */
public class ObvlsAdapter$EventViewHolder$$ViewBinder<T extends ObvlsAdapter.EventViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is the row view passed to ButterKnife.bind, and the finder searches it for each id.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id, so every bound id must exist in obvl_list_item.
    view = finder.findRequiredView(source, R.id.listImage, "field 'mListImage'");
    // castView converts the found view to the field's declared type, here a NetworkImageView, and
    // reports the field description if the types do not match.
    target.mListImage = finder.castView(view, R.id.listImage, "field 'mListImage'");
    view = finder.findRequiredView(source, R.id.listImageSlug, "field 'mListImageSlug'");
    target.mListImageSlug = finder.castView(view, R.id.listImageSlug, "field 'mListImageSlug'");
    view = finder.findRequiredView(source, R.id.cost, "field 'mCost'");
    target.mCost = finder.castView(view, R.id.cost, "field 'mCost'");
    view = finder.findRequiredView(source, R.id.editIconsWrap, "field 'mEditIconsWrap'");
    target.mEditIconsWrap = finder.castView(view, R.id.editIconsWrap, "field 'mEditIconsWrap'");
    view = finder.findRequiredView(source, R.id.editAdsBtn, "field 'mEditAdsBtn'");
    target.mEditAdsBtn = finder.castView(view, R.id.editAdsBtn, "field 'mEditAdsBtn'");
    view = finder.findRequiredView(source, R.id.deleteAdsBtn, "field 'mDeleteAdsBtn'");
    target.mDeleteAdsBtn = finder.castView(view, R.id.deleteAdsBtn, "field 'mDeleteAdsBtn'");
    view = finder.findRequiredView(source, R.id.favorAdsBtn, "field 'mFavorAdsBtn'");
    target.mFavorAdsBtn = finder.castView(view, R.id.favorAdsBtn, "field 'mFavorAdsBtn'");
    // The lookups follow the order in which the fields are declared in the holder, not their order
    // in the layout.
    view = finder.findRequiredView(source, R.id.address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.ads_nedv_type, "field 'mAdsNedvType'");
    target.mAdsNedvType = finder.castView(view, R.id.ads_nedv_type, "field 'mAdsNedvType'");
    view = finder.findRequiredView(source, R.id.floor_title, "field 'mFloorTitle'");
    target.mFloorTitle = finder.castView(view, R.id.floor_title, "field 'mFloorTitle'");
    view = finder.findRequiredView(source, R.id.floor, "field 'mFloor'");
    target.mFloor = finder.castView(view, R.id.floor, "field 'mFloor'");
    view = finder.findRequiredView(source, R.id.floorWrap, "field 'mFloorWrap'");
    target.mFloorWrap = finder.castView(view, R.id.floorWrap, "field 'mFloorWrap'");
    view = finder.findRequiredView(source, R.id.squareWrap, "field 'mSquareWrap'");
    target.mSquareWrap = finder.castView(view, R.id.squareWrap, "field 'mSquareWrap'");
    view = finder.findRequiredView(source, R.id.square, "field 'mSquare'");
    target.mSquare = finder.castView(view, R.id.square, "field 'mSquare'");
    // obvlLayout is bound like the others even though bindObvlItem does not touch it.
    view = finder.findRequiredView(source, R.id.obvlLayout, "field 'mObvlLayout'");
    target.mObvlLayout = finder.castView(view, R.id.obvlLayout, "field 'mObvlLayout'");
    view = finder.findRequiredView(source, R.id.discount, "field 'mDiscount'");
    target.mDiscount = finder.castView(view, R.id.discount, "field 'mDiscount'");
    view = finder.findRequiredView(source, R.id.meterPrice, "field 'mMeterPrice'");
    target.mMeterPrice = finder.castView(view, R.id.meterPrice, "field 'mMeterPrice'");
    // This is the last lookup, so a target only has all eighteen fields set once bind returns
    // without an error.
    view = finder.findRequiredView(source, R.id.novostroyIcon, "field 'mNovostroyIcon'");
    target.mNovostroyIcon = finder.castView(view, R.id.novostroyIcon, "field 'mNovostroyIcon'");
  }

  /**
   * Nulls every field that bind assigned, dropping the holder's references to the row's views.
   */
  @Override public void unbind(T target) {
    target.mListImage = null;
    target.mListImageSlug = null;
    target.mCost = null;
    target.mEditIconsWrap = null;
    target.mEditAdsBtn = null;
    target.mDeleteAdsBtn = null;
    target.mFavorAdsBtn = null;
    target.mAddress = null;
    target.mAdsNedvType = null;
    target.mFloorTitle = null;
    target.mFloor = null;
    target.mFloorWrap = null;
    target.mSquareWrap = null;
    target.mSquare = null;
    target.mObvlLayout = null;
    target.mDiscount = null;
    target.mMeterPrice = null;
    target.mNovostroyIcon = null;
  }
}
