/*
 * Attaches each @Bind field of ObvlItemFragment to its view and later detaches it. bind looks up
 * every id in the given source, casts the view to the field's declared type and stores it in the
 * target. unbind sets the same 24 fields back to null. The fields are filled in the order the
 * fragment declares them, so the first missing id stops the binding at that field.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

/**
 * The type parameter accepts ObvlItemFragment or any subclass, so subclasses that inherit the
 * annotated fields can use this same binder.
 */
public class ObvlItemFragment$$ViewBinder<T extends ru.dorrarex.frags.ObvlItemFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // A single scratch reference that every lookup reuses before its result is cast into the
    // matching field.
    View view;
    view = finder.findRequiredView(source, R.id.adsPager, "field 'mAdsPager'");
    target.mAdsPager = finder.castView(view, R.id.adsPager, "field 'mAdsPager'");
    view = finder.findRequiredView(source, R.id.photosNumTextWrap, "field 'mPhotosNumTextWrap'");
    target.mPhotosNumTextWrap = finder.castView(view, R.id.photosNumTextWrap, "field 'mPhotosNumTextWrap'");
    view = finder.findRequiredView(source, R.id.photosNumText, "field 'mPhotosNumText'");
    target.mPhotosNumText = finder.castView(view, R.id.photosNumText, "field 'mPhotosNumText'");
    view = finder.findRequiredView(source, R.id.ads_date_and_num, "field 'mAdsDateAndNum'");
    target.mAdsDateAndNum = finder.castView(view, R.id.ads_date_and_num, "field 'mAdsDateAndNum'");
    view = finder.findRequiredView(source, R.id.ads_type, "field 'mAdsType'");
    target.mAdsType = finder.castView(view, R.id.ads_type, "field 'mAdsType'");
    view = finder.findRequiredView(source, R.id.ads_price, "field 'mAdsPrice'");
    target.mAdsPrice = finder.castView(view, R.id.ads_price, "field 'mAdsPrice'");
    view = finder.findRequiredView(source, R.id.note_label, "field 'mNoteLabel'");
    target.mNoteLabel = finder.castView(view, R.id.note_label, "field 'mNoteLabel'");
    view = finder.findRequiredView(source, R.id.ads_note_text, "field 'mAdsNoteText'");
    target.mAdsNoteText = finder.castView(view, R.id.ads_note_text, "field 'mAdsNoteText'");
    view = finder.findRequiredView(source, R.id.commoninfo_label, "field 'mCommoninfoLabel'");
    target.mCommoninfoLabel = finder.castView(view, R.id.commoninfo_label, "field 'mCommoninfoLabel'");
    view = finder.findRequiredView(source, R.id.ads_info, "field 'mAdsInfo'");
    target.mAdsInfo = finder.castView(view, R.id.ads_info, "field 'mAdsInfo'");
    view = finder.findRequiredView(source, R.id.ads_adr, "field 'mAdsAdr'");
    target.mAdsAdr = finder.castView(view, R.id.ads_adr, "field 'mAdsAdr'");
    view = finder.findRequiredView(source, R.id.ads_descr, "field 'mAdsDescr'");
    target.mAdsDescr = finder.castView(view, R.id.ads_descr, "field 'mAdsDescr'");
    view = finder.findRequiredView(source, R.id.contacts_label, "field 'mContactsLabel'");
    target.mContactsLabel = finder.castView(view, R.id.contacts_label, "field 'mContactsLabel'");
    view = finder.findRequiredView(source, R.id.ads_contacts, "field 'mAdsContacts'");
    target.mAdsContacts = finder.castView(view, R.id.ads_contacts, "field 'mAdsContacts'");
    // mProgressBar and mContentWrap are bound like the others; the fragment swaps their visibility
    // once the ad data arrives.
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.contentWrap, "field 'mContentWrap'");
    target.mContentWrap = finder.castView(view, R.id.contentWrap, "field 'mContentWrap'");
    view = finder.findRequiredView(source, R.id.videLabel, "field 'mVideLabel'");
    target.mVideLabel = finder.castView(view, R.id.videLabel, "field 'mVideLabel'");
    // Despite the field name, the view bound here is a FrameLayout. The fragment later places a
    // VideoFragment into it by this id.
    view = finder.findRequiredView(source, R.id.youtubePlayerFragment, "field 'mYoutubePlayerFragment'");
    target.mYoutubePlayerFragment = finder.castView(view, R.id.youtubePlayerFragment, "field 'mYoutubePlayerFragment'");
    view = finder.findRequiredView(source, R.id.adsPagerFrameWrap, "field 'mAdsPagerFrameWrap'");
    target.mAdsPagerFrameWrap = finder.castView(view, R.id.adsPagerFrameWrap, "field 'mAdsPagerFrameWrap'");
    // The trailing fields are optional markers. They stay hidden unless the ad data switches them
    // on.
    view = finder.findRequiredView(source, R.id.novostroyIcon, "field 'mNovostroyIcon'");
    target.mNovostroyIcon = finder.castView(view, R.id.novostroyIcon, "field 'mNovostroyIcon'");
    view = finder.findRequiredView(source, R.id.discount, "field 'mDiscount'");
    target.mDiscount = finder.castView(view, R.id.discount, "field 'mDiscount'");
    view = finder.findRequiredView(source, R.id.meterPrice, "field 'mMeterPrice'");
    target.mMeterPrice = finder.castView(view, R.id.meterPrice, "field 'mMeterPrice'");
    view = finder.findRequiredView(source, R.id.separateEntranceWrap, "field 'mSeparateEntranceWrap'");
    target.mSeparateEntranceWrap = finder.castView(view, R.id.separateEntranceWrap, "field 'mSeparateEntranceWrap'");
    view = finder.findRequiredView(source, R.id.separateEntrance, "field 'mSeparateEntrance'");
    target.mSeparateEntrance = finder.castView(view, R.id.separateEntrance, "field 'mSeparateEntrance'");
  }

  @Override
  public void unbind(T target) {
    target.mAdsPager = null;
    target.mPhotosNumTextWrap = null;
    target.mPhotosNumText = null;
    target.mAdsDateAndNum = null;
    target.mAdsType = null;
    target.mAdsPrice = null;
    target.mNoteLabel = null;
    target.mAdsNoteText = null;
    target.mCommoninfoLabel = null;
    target.mAdsInfo = null;
    target.mAdsAdr = null;
    target.mAdsDescr = null;
    target.mContactsLabel = null;
    target.mAdsContacts = null;
    target.mProgressBar = null;
    target.mContentWrap = null;
    target.mVideLabel = null;
    target.mYoutubePlayerFragment = null;
    target.mAdsPagerFrameWrap = null;
    target.mNovostroyIcon = null;
    target.mDiscount = null;
    target.mMeterPrice = null;
    target.mSeparateEntranceWrap = null;
    target.mSeparateEntrance = null;
  }
}
