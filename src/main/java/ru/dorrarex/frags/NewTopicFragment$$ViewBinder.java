/*
 * Fills the eleven view fields of a NewTopicFragment from its inflated layout and later clears
 * them. bind looks up each view by resource id in the source and casts it to the field's type. The
 * quoted field description goes into the error raised when a view is missing or has the wrong
 * type. unbind sets the same fields back to null, so the fragment keeps no views once its layout
 * is gone.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

/**
 * The target may be NewTopicFragment or any subclass, because only the fields declared on
 * NewTopicFragment are touched.
 */
public class NewTopicFragment$$ViewBinder<T extends NewTopicFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * ButterKnife.bind(this, rootView) in NewTopicFragment.onCreateView calls this with rootView as
   * the source. Every lookup is required, so a layout that lacks any of these ids fails here at
   * once instead of leaving a null field to be hit later.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cameraImageButton, "field 'mCameraImageButton'");
    target.mCameraImageButton = finder.castView(view, R.id.cameraImageButton, "field 'mCameraImageButton'");
    view = finder.findRequiredView(source, R.id.sendPmButton, "field 'mSendPmButton'");
    target.mSendPmButton = finder.castView(view, R.id.sendPmButton, "field 'mSendPmButton'");
    view = finder.findRequiredView(source, R.id.pmImagesGrid, "field 'mPmImagesGrid'");
    target.mPmImagesGrid = finder.castView(view, R.id.pmImagesGrid, "field 'mPmImagesGrid'");
    view = finder.findRequiredView(source, R.id.topicTitle, "field 'mTopicTitle'");
    target.mTopicTitle = finder.castView(view, R.id.topicTitle, "field 'mTopicTitle'");
    view = finder.findRequiredView(source, R.id.messageText, "field 'mMessageText'");
    target.mMessageText = finder.castView(view, R.id.messageText, "field 'mMessageText'");
    view = finder.findRequiredView(source, R.id.goToNewTopic, "field 'mGoToNewTopic'");
    target.mGoToNewTopic = finder.castView(view, R.id.goToNewTopic, "field 'mGoToNewTopic'");
    view = finder.findRequiredView(source, R.id.sendingMessageIndicator, "field 'mSendingMessageIndicator'");
    target.mSendingMessageIndicator = finder.castView(view, R.id.sendingMessageIndicator, "field 'mSendingMessageIndicator'");
    view = finder.findRequiredView(source, R.id.pmFormWrap, "field 'mPmFormWrap'");
    target.mPmFormWrap = finder.castView(view, R.id.pmFormWrap, "field 'mPmFormWrap'");
    view = finder.findRequiredView(source, R.id.pmSuccessful, "field 'mPmSuccessful'");
    target.mPmSuccessful = finder.castView(view, R.id.pmSuccessful, "field 'mPmSuccessful'");
    view = finder.findRequiredView(source, R.id.onlyRegisteredMayCreateNewTopicLayout, "field 'mOnlyRegisteredMayCreateNewTopicLayout'");
    target.mOnlyRegisteredMayCreateNewTopicLayout = finder.castView(view, R.id.onlyRegisteredMayCreateNewTopicLayout, "field 'mOnlyRegisteredMayCreateNewTopicLayout'");
    view = finder.findRequiredView(source, R.id.onlyRegisteredMayCreateNewTopic, "field 'mOnlyRegisteredMayCreateNewTopic'");
    target.mOnlyRegisteredMayCreateNewTopic = finder.castView(view, R.id.onlyRegisteredMayCreateNewTopic, "field 'mOnlyRegisteredMayCreateNewTopic'");
  }

  /**
   * This must clear exactly the fields that bind assigns. A field added to bind but not cleared
   * here would keep its view referenced after unbind.
   */
  @Override public void unbind(T target) {
    target.mCameraImageButton = null;
    target.mSendPmButton = null;
    target.mPmImagesGrid = null;
    target.mTopicTitle = null;
    target.mMessageText = null;
    target.mGoToNewTopic = null;
    target.mSendingMessageIndicator = null;
    target.mPmFormWrap = null;
    target.mPmSuccessful = null;
    target.mOnlyRegisteredMayCreateNewTopicLayout = null;
    target.mOnlyRegisteredMayCreateNewTopic = null;
  }
}
