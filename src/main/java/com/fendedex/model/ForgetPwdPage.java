/*
 * Password reset page of SdkDialog: on submit it reads the account and email fields and sends an
 * AccountApi.forgetPwd call through the inherited request, which shows progress and toasts the
 * server's answer.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.fendedex.sdk.r.R;

import java.util.Map;

/**
 * Reset password page: asks the server to reset the account's password by email.
 */
class ForgetPwdPage extends BaseDialogPage {

  public ForgetPwdPage(int layoutId, Activity activity,
                       SdkDialog dialog, ProgressDialog progressDialog, Handler handler,
                       Map<String, BaseDialogPage> pages) {
    super(activity, layoutId, dialog, progressDialog, handler, pages);
  }

  @Override
  public void setupViews() {
    super.setupViews();
    // Called after super.setupViews so the submit button is looked up in the newly inflated view.
    registerClickListener(R.id.submit);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    if (v.getId() == R.id.submit) {
      final String account = text(R.id.account), email = text(R.id.email);
      request(() -> AccountApi.forgetPwd(account, email));
    }
  }
}
