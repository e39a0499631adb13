/*
 * Binds the profile-form views of an inflated layout to the fields of a PCabFragment, and clears
 * those fields again. bind looks up each view id through the finder and casts it to the type of
 * the field it fills. unbind nulls the same fields, so the fragment no longer holds the views.
 * Both lists name the same twenty-four fields and must stay in step with the @Bind annotations in
 * PCabFragment, or a field is left unset or left holding an old view.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

public class PCabFragment$$ViewBinder<T extends ru.dorrarex.frags.PCabFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs once per inflated layout, with source as the root view passed to ButterKnife.bind. It
   * assigns each field in the order the fields are declared in the fragment. The required lookup
   * stops the whole bind with an error as soon as one id is absent from the layout, so no later
   * field gets filled.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup because each view is cast and stored in its field
    // before the next lookup overwrites it.
    View view;
    // The quoted field name is only a description for the error message when the id is missing or
    // the view has the wrong type.
    view = finder.findRequiredView(source, R.id.usernameValue, "field 'mUsernameValue'");
    // castView converts the found view to the field's declared type, TextView here; a view of
    // another class in the layout fails at this point rather than later in the fragment.
    target.mUsernameValue = finder.castView(view, R.id.usernameValue, "field 'mUsernameValue'");
    view = finder.findRequiredView(source, R.id.userFIOLabel, "field 'mUserFIOLabel'");
    target.mUserFIOLabel = finder.castView(view, R.id.userFIOLabel, "field 'mUserFIOLabel'");
    view = finder.findRequiredView(source, R.id.userType, "field 'mUserTypeSpinner'");
    target.mUserTypeSpinner = finder.castView(view, R.id.userType, "field 'mUserTypeSpinner'");
    view = finder.findRequiredView(source, R.id.userFIO, "field 'mUserFIO'");
    target.mUserFIO = finder.castView(view, R.id.userFIO, "field 'mUserFIO'");
    view = finder.findRequiredView(source, R.id.userAgencyWrap, "field 'mUserAgencyWrap'");
    target.mUserAgencyWrap = finder.castView(view, R.id.userAgencyWrap, "field 'mUserAgencyWrap'");
    view = finder.findRequiredView(source, R.id.userAgency, "field 'mUserAgencySpinner'");
    target.mUserAgencySpinner = finder.castView(view, R.id.userAgency, "field 'mUserAgencySpinner'");
    view = finder.findRequiredView(source, R.id.userAddress, "field 'mUserAddress'");
    target.mUserAddress = finder.castView(view, R.id.userAddress, "field 'mUserAddress'");
    view = finder.findRequiredView(source, R.id.userPhone, "field 'mUserPhone'");
    target.mUserPhone = finder.castView(view, R.id.userPhone, "field 'mUserPhone'");
    view = finder.findRequiredView(source, R.id.userEmail, "field 'mUserEmail'");
    target.mUserEmail = finder.castView(view, R.id.userEmail, "field 'mUserEmail'");
    view = finder.findRequiredView(source, R.id.userShowEmail, "field 'mUserShowEmail'");
    target.mUserShowEmail = finder.castView(view, R.id.userShowEmail, "field 'mUserShowEmail'");
    view = finder.findRequiredView(source, R.id.userICQ, "field 'mUserICQ'");
    target.mUserICQ = finder.castView(view, R.id.userICQ, "field 'mUserICQ'");
    view = finder.findRequiredView(source, R.id.userText, "field 'mUserText'");
    target.mUserText = finder.castView(view, R.id.userText, "field 'mUserText'");
    // Two separate photo views are bound: one loads an image from a URL, the other shows a bitmap
    // held in memory. The fragment switches between them.
    view = finder.findRequiredView(source, R.id.photoImageViewThumbNetwork, "field 'mPhotoImageViewThumbNetwork'");
    target.mPhotoImageViewThumbNetwork = finder.castView(view, R.id.photoImageViewThumbNetwork, "field 'mPhotoImageViewThumbNetwork'");
    view = finder.findRequiredView(source, R.id.photoImageViewThumb, "field 'mPhotoImageViewThumb'");
    target.mPhotoImageViewThumb = finder.castView(view, R.id.photoImageViewThumb, "field 'mPhotoImageViewThumb'");
    view = finder.findRequiredView(source, R.id.userPhotoThroughFilesystem, "field 'mUserPhotoThroughFilesystem'");
    target.mUserPhotoThroughFilesystem = finder.castView(view, R.id.userPhotoThroughFilesystem, "field 'mUserPhotoThroughFilesystem'");
    view = finder.findRequiredView(source, R.id.userPhotoThroughCamera, "field 'mUserPhotoThroughCamera'");
    target.mUserPhotoThroughCamera = finder.castView(view, R.id.userPhotoThroughCamera, "field 'mUserPhotoThroughCamera'");
    view = finder.findRequiredView(source, R.id.userPhotoThroughFilesystemLabel, "field 'mUserPhotoThroughFilesystemLabel'");
    target.mUserPhotoThroughFilesystemLabel = finder.castView(view, R.id.userPhotoThroughFilesystemLabel, "field 'mUserPhotoThroughFilesystemLabel'");
    view = finder.findRequiredView(source, R.id.userPhotoThroughCameraLabel, "field 'mUserPhotoThroughCameraLabel'");
    target.mUserPhotoThroughCameraLabel = finder.castView(view, R.id.userPhotoThroughCameraLabel, "field 'mUserPhotoThroughCameraLabel'");
    view = finder.findRequiredView(source, R.id.userAdsContacts, "field 'mUserAdsContacts'");
    target.mUserAdsContacts = finder.castView(view, R.id.userAdsContacts, "field 'mUserAdsContacts'");
    view = finder.findRequiredView(source, R.id.userAdsShowSite, "field 'mUserAdsShowSite'");
    target.mUserAdsShowSite = finder.castView(view, R.id.userAdsShowSite, "field 'mUserAdsShowSite'");
    view = finder.findRequiredView(source, R.id.saveOptionsBtn, "field 'mSaveOptionsBtn'");
    target.mSaveOptionsBtn = finder.castView(view, R.id.saveOptionsBtn, "field 'mSaveOptionsBtn'");
    view = finder.findRequiredView(source, R.id.sendingIndicator, "field 'mSendingIndicator'");
    target.mSendingIndicator = finder.castView(view, R.id.sendingIndicator, "field 'mSendingIndicator'");
    // The photo wrapper and the delete control are bound last; the fragment hides or shows the
    // wrapper as a whole.
    view = finder.findRequiredView(source, R.id.photoImageWrap, "field 'mPhotoImageWrap'");
    target.mPhotoImageWrap = finder.castView(view, R.id.photoImageWrap, "field 'mPhotoImageWrap'");
    view = finder.findRequiredView(source, R.id.deleteImage, "field 'mDeleteImage'");
    target.mDeleteImage = finder.castView(view, R.id.deleteImage, "field 'mDeleteImage'");
  }

  /**
   * Nulls every field that bind set, in the same order, so the fragment stops referring to views
   * of a destroyed layout. Any field added to bind needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.mUsernameValue = null;
    target.mUserFIOLabel = null;
    target.mUserTypeSpinner = null;
    target.mUserFIO = null;
    target.mUserAgencyWrap = null;
    target.mUserAgencySpinner = null;
    target.mUserAddress = null;
    target.mUserPhone = null;
    target.mUserEmail = null;
    target.mUserShowEmail = null;
    target.mUserICQ = null;
    target.mUserText = null;
    target.mPhotoImageViewThumbNetwork = null;
    target.mPhotoImageViewThumb = null;
    target.mUserPhotoThroughFilesystem = null;
    target.mUserPhotoThroughCamera = null;
    target.mUserPhotoThroughFilesystemLabel = null;
    target.mUserPhotoThroughCameraLabel = null;
    target.mUserAdsContacts = null;
    target.mUserAdsShowSite = null;
    target.mSaveOptionsBtn = null;
    target.mSendingIndicator = null;
    target.mPhotoImageWrap = null;
    target.mDeleteImage = null;
  }
}
