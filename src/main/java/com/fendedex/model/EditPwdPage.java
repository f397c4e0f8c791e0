/*
 * Password change page of SdkDialog: on submit it reads account, old password and new password and
 * sends an AccountApi.editPwd call through the inherited request, which toasts the server's
 * answer.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.fendedex.sdk.r.R;

import java.util.Map;

/**
 * Edit password page: changes the account's password from the old to the new one.
 */
class EditPwdPage extends BaseDialogPage {

  public EditPwdPage(int layoutId, Activity activity,
                     SdkDialog dialog, ProgressDialog progressDialog, Handler handler,
                     Map<String, BaseDialogPage> pages) {
    super(activity, layoutId, dialog, progressDialog, handler, pages);
  }

  @Override
  public void setupViews() {
    super.setupViews();
    registerClickListener(R.id.submit);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v.getId() == R.id.submit) {
      // Values are captured as strings on the main thread so the worker thread never touches the
      // views.
      final String account = text(R.id.account), opwd = text(R.id.old_password), npwd = text(R.id.new_password);
      request(() -> AccountApi.editPwd(account, opwd, npwd));
    }
  }
}
