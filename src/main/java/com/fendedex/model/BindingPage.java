/*
 * Binding page of SdkDialog: on submit it reads account, password and email, takes the device's
 * ANDROID_ID as the device id, and sends an AccountApi.bindingAccount call through the inherited
 * request.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import com.fendedex.sdk.r.R;

import java.util.Map;

/**
 * Binding page: binds this device's guest account to an account with password and email.
 */
class BindingPage extends BaseDialogPage {

  public BindingPage(int layoutId, Activity activity,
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
      final String account = text(R.id.account), pwd = text(R.id.password), email = text(R.id.email);
      // Read on the main thread before the request starts; the lambda below only uses the captured
      // strings.
      final String deviceid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
      request(() -> AccountApi.bindingAccount(deviceid, account, pwd, email));
    }
  }
}
