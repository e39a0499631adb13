/*
 * Wires the login screen's views into a LoginFragment and releases them again. bind looks up each
 * of the nine views by its layout id inside the given source, casts it to the field's type and
 * stores it in the fragment's matching field. unbind clears the same nine fields, so the fragment
 * holds no views once its layout is gone.
 */
package ru.dorrarex.frags;

import android.view.View;

import butterknife.ButterKnife;

import ru.dorrarex.R;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field name when an id is missing from the layout, so
   * every listed id must exist in the inflated view. The fragment's fields have no access
   * modifier, so they can be assigned directly from here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnLogin, "field 'mBtnLogin'");
    target.mBtnLogin = finder.castView(view, R.id.btnLogin, "field 'mBtnLogin'");
    view = finder.findRequiredView(source, R.id.loginProgress, "field 'mLoginProgress'");
    target.mLoginProgress = finder.castView(view, R.id.loginProgress, "field 'mLoginProgress'");
    view = finder.findRequiredView(source, R.id.login, "field 'mLogin'");
    target.mLogin = finder.castView(view, R.id.login, "field 'mLogin'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.login_label, "field 'mLoginLabel'");
    target.mLoginLabel = finder.castView(view, R.id.login_label, "field 'mLoginLabel'");
    view = finder.findRequiredView(source, R.id.password_label, "field 'mPasswordLabel'");
    target.mPasswordLabel = finder.castView(view, R.id.password_label, "field 'mPasswordLabel'");
    view = finder.findRequiredView(source, R.id.userAvatar, "field 'mUserAvatar'");
    target.mUserAvatar = finder.castView(view, R.id.userAvatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.userName, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.userName, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.btnLogout, "field 'mBtnLogout'");
    target.mBtnLogout = finder.castView(view, R.id.btnLogout, "field 'mBtnLogout'");
  }

  /**
   * Must clear exactly the fields that bind sets.
   */
  @Override public void unbind(T target) {
    target.mBtnLogin = null;
    target.mLoginProgress = null;
    target.mLogin = null;
    target.mPassword = null;
    target.mLoginLabel = null;
    target.mPasswordLabel = null;
    target.mUserAvatar = null;
    target.mUserName = null;
    target.mBtnLogout = null;
  }
}
