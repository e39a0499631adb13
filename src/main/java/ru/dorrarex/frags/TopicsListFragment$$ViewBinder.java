/*
 * Copies every view reference the topic-list fragment needs out of an inflated layout, and later
 * drops them again. bind looks up each id in the source object, checks that it exists, casts it to
 * the field's declared type and stores it directly on the target's package-visible field. unbind
 * sets the same fields back to null so the fragment stops holding the views. bind has to run after
 * the layout is inflated and before any field is read, and every field it assigns must also be
 * cleared in unbind to keep the two methods symmetric.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

/**
 * The type bound lets the same binder serve the fragment or any subclass of it, because it only
 * touches fields declared on the fragment.
 */
public class TopicsListFragment$$ViewBinder<T extends ru.dorrarex.frags.TopicsListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills the 34 fields in the order the fragment declares them. Here source is the inflated topic
   * layout the fragment passes to ButterKnife, and the finder decides how to search it. If an id
   * is absent the lookup throws before the later fields are assigned, so a layout missing one view
   * leaves the fragment only partly bound.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; it only carries a view from the find step to the cast
    // step.
    View view;
    // The quoted field name is only the label for the error raised when the id is missing; it does
    // not change which view is found.
    view = finder.findRequiredView(source, R.id.pmImagesGrid, "field 'mPmImagesGrid'");
    // castView converts to the field's declared type, so a view of a different class at this id
    // fails here at bind time rather than later when the fragment uses it.
    target.mPmImagesGrid = finder.castView(view, R.id.pmImagesGrid, "field 'mPmImagesGrid'");
    view = finder.findRequiredView(source, R.id.cameraImageButton, "field 'mCameraImageButton'");
    target.mCameraImageButton = finder.castView(view, R.id.cameraImageButton, "field 'mCameraImageButton'");
    // bPostsWrap is the container each post view is added to, and the fragment later searches it
    // by id to skip posts already shown.
    view = finder.findRequiredView(source, R.id.bPostsWrap, "field 'bPostsWrap'");
    target.bPostsWrap = finder.castView(view, R.id.bPostsWrap, "field 'bPostsWrap'");
    view = finder.findRequiredView(source, R.id.topicName, "field 'topicName'");
    target.topicName = finder.castView(view, R.id.topicName, "field 'topicName'");
    view = finder.findRequiredView(source, R.id.topicListProgressBar, "field 'topicListProgressBar'");
    target.topicListProgressBar = finder.castView(view, R.id.topicListProgressBar, "field 'topicListProgressBar'");
    view = finder.findRequiredView(source, R.id.topPagingLayout, "field 'topPagingLayout'");
    target.topPagingLayout = finder.castView(view, R.id.topPagingLayout, "field 'topPagingLayout'");
    view = finder.findRequiredView(source, R.id.bottomPagingLayout, "field 'bottomPagingLayout'");
    target.bottomPagingLayout = finder.castView(view, R.id.bottomPagingLayout, "field 'bottomPagingLayout'");
    view = finder.findRequiredView(source, R.id.currentPage, "field 'currentPage'");
    target.currentPage = finder.castView(view, R.id.currentPage, "field 'currentPage'");
    view = finder.findRequiredView(source, R.id.currentPageBottom, "field 'currentPageBottom'");
    target.currentPageBottom = finder.castView(view, R.id.currentPageBottom, "field 'currentPageBottom'");
    view = finder.findRequiredView(source, R.id.moveToFirstPage, "field 'moveToFirstPage'");
    target.moveToFirstPage = finder.castView(view, R.id.moveToFirstPage, "field 'moveToFirstPage'");
    view = finder.findRequiredView(source, R.id.moveToPrevPage, "field 'moveToPrevPage'");
    target.moveToPrevPage = finder.castView(view, R.id.moveToPrevPage, "field 'moveToPrevPage'");
    view = finder.findRequiredView(source, R.id.moveToNextPage, "field 'moveToNextPage'");
    target.moveToNextPage = finder.castView(view, R.id.moveToNextPage, "field 'moveToNextPage'");
    view = finder.findRequiredView(source, R.id.moveToLastPage, "field 'moveToLastPage'");
    target.moveToLastPage = finder.castView(view, R.id.moveToLastPage, "field 'moveToLastPage'");
    view = finder.findRequiredView(source, R.id.topicCurrentPageTop, "field 'topicCurrentPageTop'");
    target.topicCurrentPageTop = finder.castView(view, R.id.topicCurrentPageTop, "field 'topicCurrentPageTop'");
    view = finder.findRequiredView(source, R.id.moveToFirstPageImage, "field 'moveToFirstPageImage'");
    target.moveToFirstPageImage = finder.castView(view, R.id.moveToFirstPageImage, "field 'moveToFirstPageImage'");
    view = finder.findRequiredView(source, R.id.moveToPrevPageImage, "field 'moveToPrevPageImage'");
    target.moveToPrevPageImage = finder.castView(view, R.id.moveToPrevPageImage, "field 'moveToPrevPageImage'");
    view = finder.findRequiredView(source, R.id.moveToNextPageImage, "field 'moveToNextPageImage'");
    target.moveToNextPageImage = finder.castView(view, R.id.moveToNextPageImage, "field 'moveToNextPageImage'");
    view = finder.findRequiredView(source, R.id.moveToLastPageImage, "field 'moveToLastPageImage'");
    target.moveToLastPageImage = finder.castView(view, R.id.moveToLastPageImage, "field 'moveToLastPageImage'");
    view = finder.findRequiredView(source, R.id.moveToFirstPageBottom, "field 'moveToFirstPageBottom'");
    target.moveToFirstPageBottom = finder.castView(view, R.id.moveToFirstPageBottom, "field 'moveToFirstPageBottom'");
    view = finder.findRequiredView(source, R.id.moveToPrevPageBottom, "field 'moveToPrevPageBottom'");
    target.moveToPrevPageBottom = finder.castView(view, R.id.moveToPrevPageBottom, "field 'moveToPrevPageBottom'");
    view = finder.findRequiredView(source, R.id.moveToNextPageBottom, "field 'moveToNextPageBottom'");
    target.moveToNextPageBottom = finder.castView(view, R.id.moveToNextPageBottom, "field 'moveToNextPageBottom'");
    view = finder.findRequiredView(source, R.id.moveToLastPageBottom, "field 'moveToLastPageBottom'");
    target.moveToLastPageBottom = finder.castView(view, R.id.moveToLastPageBottom, "field 'moveToLastPageBottom'");
    view = finder.findRequiredView(source, R.id.topicCurrentPageBottom, "field 'topicCurrentPageBottom'");
    target.topicCurrentPageBottom = finder.castView(view, R.id.topicCurrentPageBottom, "field 'topicCurrentPageBottom'");
    view = finder.findRequiredView(source, R.id.moveToFirstPageImageBottom, "field 'moveToFirstPageImageBottom'");
    target.moveToFirstPageImageBottom = finder.castView(view, R.id.moveToFirstPageImageBottom, "field 'moveToFirstPageImageBottom'");
    view = finder.findRequiredView(source, R.id.moveToPrevPageImageBottom, "field 'moveToPrevPageImageBottom'");
    target.moveToPrevPageImageBottom = finder.castView(view, R.id.moveToPrevPageImageBottom, "field 'moveToPrevPageImageBottom'");
    view = finder.findRequiredView(source, R.id.moveToNextPageImageBottom, "field 'moveToNextPageImageBottom'");
    target.moveToNextPageImageBottom = finder.castView(view, R.id.moveToNextPageImageBottom, "field 'moveToNextPageImageBottom'");
    view = finder.findRequiredView(source, R.id.moveToLastPageImageBottom, "field 'moveToLastPageImageBottom'");
    target.moveToLastPageImageBottom = finder.castView(view, R.id.moveToLastPageImageBottom, "field 'moveToLastPageImageBottom'");
    // scrollPostsView is the container the fragment scrolls to bring a given post into view.
    view = finder.findRequiredView(source, R.id.scrollPostsView, "field 'scrollPostsView'");
    target.scrollPostsView = finder.castView(view, R.id.scrollPostsView, "field 'scrollPostsView'");
    // These four views make up the reply area, whose visibility the fragment switches by login
    // state and topic status.
    view = finder.findRequiredView(source, R.id.addPostOnlyForLoggedIn, "field 'addPostOnlyForLoggedIn'");
    target.addPostOnlyForLoggedIn = finder.castView(view, R.id.addPostOnlyForLoggedIn, "field 'addPostOnlyForLoggedIn'");
    view = finder.findRequiredView(source, R.id.bAddPostWrap, "field 'bAddPostWrap'");
    target.bAddPostWrap = finder.castView(view, R.id.bAddPostWrap, "field 'bAddPostWrap'");
    view = finder.findRequiredView(source, R.id.btnAddPost, "field 'btnAddPost'");
    target.btnAddPost = finder.castView(view, R.id.btnAddPost, "field 'btnAddPost'");
    view = finder.findRequiredView(source, R.id.addPostProgress, "field 'addPostProgress'");
    target.addPostProgress = finder.castView(view, R.id.addPostProgress, "field 'addPostProgress'");
    // R.id.post is the reply text box; the field is simply named post.
    view = finder.findRequiredView(source, R.id.post, "field 'post'");
    target.post = finder.castView(view, R.id.post, "field 'post'");
    view = finder.findRequiredView(source, R.id.topicStatusIsClosed, "field 'topicStatusIsClosed'");
    target.topicStatusIsClosed = finder.castView(view, R.id.topicStatusIsClosed, "field 'topicStatusIsClosed'");
  }

  /**
   * Nulls exactly the fields bind assigned, in the same order, so the views and their layout can
   * be released once the fragment no longer shows them. The target's other state is left alone.
   * Any binding added above needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.mPmImagesGrid = null;
    target.mCameraImageButton = null;
    target.bPostsWrap = null;
    target.topicName = null;
    target.topicListProgressBar = null;
    target.topPagingLayout = null;
    target.bottomPagingLayout = null;
    target.currentPage = null;
    target.currentPageBottom = null;
    target.moveToFirstPage = null;
    target.moveToPrevPage = null;
    target.moveToNextPage = null;
    target.moveToLastPage = null;
    target.topicCurrentPageTop = null;
    target.moveToFirstPageImage = null;
    target.moveToPrevPageImage = null;
    target.moveToNextPageImage = null;
    target.moveToLastPageImage = null;
    target.moveToFirstPageBottom = null;
    target.moveToPrevPageBottom = null;
    target.moveToNextPageBottom = null;
    target.moveToLastPageBottom = null;
    target.topicCurrentPageBottom = null;
    target.moveToFirstPageImageBottom = null;
    target.moveToPrevPageImageBottom = null;
    target.moveToNextPageImageBottom = null;
    target.moveToLastPageImageBottom = null;
    target.scrollPostsView = null;
    target.addPostOnlyForLoggedIn = null;
    target.bAddPostWrap = null;
    target.btnAddPost = null;
    target.addPostProgress = null;
    target.post = null;
    target.topicStatusIsClosed = null;
  }
}
