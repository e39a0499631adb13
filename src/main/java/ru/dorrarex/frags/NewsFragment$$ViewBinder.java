/*
 * Connects the fragment's view fields to the views of its inflated layout, and later lets go of
 * them. bind looks up each required view by resource id in the given source, casts it to the
 * field's declared type and stores it on the target. unbind sets the same seventeen fields back to
 * null. NewsFragment starts the binding by calling ButterKnife.bind(this, fView) in onCreateView,
 * so bind runs once per created view hierarchy.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

/**
 * Bounding T to NewsFragment lets the binder assign the fragment's package-private fields
 * directly, because both classes share a package.
 */
public class NewsFragment$$ViewBinder<T extends ru.dorrarex.frags.NewsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is a required one, so a layout without one of these ids makes binding fail rather
   * than leave a field null; the quoted field description is the label used in that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A single local is reused for every lookup, and each found view is immediately cast and
    // stored, so the order of the pairs does not matter.
    view = finder.findRequiredView(source, R.id.pmImagesGrid, "field 'mPmImagesGrid'");
    target.mPmImagesGrid = finder.castView(view, R.id.pmImagesGrid, "field 'mPmImagesGrid'");
    view = finder.findRequiredView(source, R.id.cameraImageButton, "field 'mCameraImageButton'");
    target.mCameraImageButton = finder.castView(view, R.id.cameraImageButton, "field 'mCameraImageButton'");
    view = finder.findRequiredView(source, R.id.newsTitle, "field 'newsTitle'");
    target.newsTitle = finder.castView(view, R.id.newsTitle, "field 'newsTitle'");
    view = finder.findRequiredView(source, R.id.newsText, "field 'newsText'");
    target.newsText = finder.castView(view, R.id.newsText, "field 'newsText'");
    view = finder.findRequiredView(source, R.id.newsDate, "field 'newsDate'");
    target.newsDate = finder.castView(view, R.id.newsDate, "field 'newsDate'");
    view = finder.findRequiredView(source, R.id.newsImage, "field 'newsImage'");
    target.newsImage = finder.castView(view, R.id.newsImage, "field 'newsImage'");
    view = finder.findRequiredView(source, R.id.newsPhotoPager, "field 'newsPhotoPager'");
    target.newsPhotoPager = finder.castView(view, R.id.newsPhotoPager, "field 'newsPhotoPager'");
    view = finder.findRequiredView(source, R.id.photosNumText, "field 'photosNumText'");
    target.photosNumText = finder.castView(view, R.id.photosNumText, "field 'photosNumText'");
    view = finder.findRequiredView(source, R.id.rubricName, "field 'rubricName'");
    target.rubricName = finder.castView(view, R.id.rubricName, "field 'rubricName'");
    view = finder.findRequiredView(source, R.id.bCommentsWrap, "field 'bCommentsWrap'");
    target.bCommentsWrap = finder.castView(view, R.id.bCommentsWrap, "field 'bCommentsWrap'");
    view = finder.findRequiredView(source, R.id.bCommentsTitle, "field 'bCommentsTitle'");
    target.bCommentsTitle = finder.castView(view, R.id.bCommentsTitle, "field 'bCommentsTitle'");
    view = finder.findRequiredView(source, R.id.btnAddComment, "field 'btnAddComment'");
    target.btnAddComment = finder.castView(view, R.id.btnAddComment, "field 'btnAddComment'");
    view = finder.findRequiredView(source, R.id.addCommentProgress, "field 'addCommentProgress'");
    target.addCommentProgress = finder.castView(view, R.id.addCommentProgress, "field 'addCommentProgress'");
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = finder.castView(view, R.id.comment, "field 'comment'");
    view = finder.findRequiredView(source, R.id.bAddCommentsWrap, "field 'bAddCommentsWrap'");
    target.bAddCommentsWrap = finder.castView(view, R.id.bAddCommentsWrap, "field 'bAddCommentsWrap'");
    view = finder.findRequiredView(source, R.id.addCommentOnlyForLoggedIn, "field 'addCommentOnlyForLoggedIn'");
    target.addCommentOnlyForLoggedIn = finder.castView(view, R.id.addCommentOnlyForLoggedIn, "field 'addCommentOnlyForLoggedIn'");
    view = finder.findRequiredView(source, R.id.topicStatusIsClosed, "field 'topicStatusIsClosed'");
    target.topicStatusIsClosed = finder.castView(view, R.id.topicStatusIsClosed, "field 'topicStatusIsClosed'");
  }

  /**
   * Nulling every field drops the fragment's references to views of a hierarchy that is no longer
   * shown, so stale views are not touched or kept alive through the fragment.
   */
  @Override public void unbind(T target) {
    target.mPmImagesGrid = null;
    target.mCameraImageButton = null;
    target.newsTitle = null;
    target.newsText = null;
    target.newsDate = null;
    target.newsImage = null;
    target.newsPhotoPager = null;
    target.photosNumText = null;
    target.rubricName = null;
    target.bCommentsWrap = null;
    target.bCommentsTitle = null;
    target.btnAddComment = null;
    target.addCommentProgress = null;
    target.comment = null;
    target.bAddCommentsWrap = null;
    target.addCommentOnlyForLoggedIn = null;
    target.topicStatusIsClosed = null;
  }
}
