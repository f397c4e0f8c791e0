/*
 * The SDK's dialog: its constructor initializes AppUtils, builds one progress dialog and one
 * main-thread handler shared by all pages, and creates each page, which registers itself in pages.
 * showPage then looks a page up by class name, re-inflates it and makes it the dialog's content.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.fendedex.sdk.r.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The account SDK's entry: a dialog that shows one page at a time, each page named by its class
 * name, such as "com.fendedex.model.AccountHomePage".
 */
public class SdkDialog extends Dialog {

  final Map<String, BaseDialogPage> pages = new HashMap<String, BaseDialogPage>();

  public SdkDialog(Activity activity) {
    super(activity);
    AppUtils.init(activity);
    ProgressDialog progressDialog = new ProgressDialog(activity);
    // Bound to the main looper so results that request posts from worker threads update views and
    // toasts on the UI thread.
    Handler handler = new Handler(Looper.getMainLooper());
    new AccountLoginPage(R.layout.account_login, activity, this, progressDialog, handler, pages);
    new AccountHomePage(R.layout.account_home, activity, this, progressDialog, handler, pages);
    new ForgetPwdPage(R.layout.forget_pwd, activity, this, progressDialog, handler, pages);
    new EditPwdPage(R.layout.edit_pwd, activity, this, progressDialog, handler, pages);
    new BindingPage(R.layout.binding_account, activity, this, progressDialog, handler, pages);
  }

  /**
   * Sets the page up afresh and shows it in this dialog.
   */
  public void showPage(String pageClassName) {
    // pageClassName must be a key of pages, that is the full class name of one of the five pages
    // built in the constructor.
    BaseDialogPage page = pages.get(pageClassName);
    page.setupViews();
    setContentView(page.getContentView());
    show();
  }
}
