/*
 * Account home page of the SDK dialog. setupViews registers click handling for five buttons, hides
 * the quick-binding button when no guest_login value is stored, and hides the Facebook logout
 * button when no Facebook access token is current. onClick opens another page by class name, and
 * for Facebook logout it first signs out through LoginManager and shows a success toast.
 */
package com.fendedex.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.fendedex.sdk.r.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AccountHomePage extends BaseDialogPage {

  private static final Logger logger = LoggerFactory.getLogger(AccountHomePage.class);

  /**
   * Takes layoutId before activity but passes them to the superclass in the opposite order.
   */
  public AccountHomePage(int layoutId, Activity activity,
                         SdkDialog dialog, ProgressDialog progressDialog, Handler handler,
                         Map<String, BaseDialogPage> pages) {
    super(activity, layoutId, dialog, progressDialog, handler, pages);
  }

  @Override
  public void setupViews() {
    super.setupViews();

    // 注册点击事件
    for (int viewId : new int[]{R.id.cannel_login, R.id.edit_pwd_btn, R.id.forget_pwd_btn, R.id.binding, R.id.logout_fb}) {
      registerClickListener(viewId);
    }
    //如果不是游客登录，隐藏快速绑定
    String guest = AppUtils.getString("guest_login", "");
    // AppUtils.getString defaults to "", so a missing guest_login is handled the same as an empty
    // one and the binding button is hidden.
    if(!StringUtils.isNotEmpty(guest)) {
      View bindingBtn = ViewUtils.findView(getContentView(), R.id.binding);
      if (bindingBtn != null) {
        bindingBtn.setVisibility(View.GONE);
      }
    }

    // With no current Facebook token there is nothing to log out of, so the logout button is
    // hidden.
    if(AccessToken.getCurrentAccessToken() == null) {
      View logoutFb = ViewUtils.findView(getContentView(), R.id.logout_fb);
      if (logoutFb != null) {
        logoutFb.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The superclass handler runs before this page chooses the next page.
    super.onClick(v);
    if (v.getId() == R.id.cannel_login) {
      showPage(AccountLoginPage.class.getName());
    } else if (v.getId() == R.id.forget_pwd_btn) {
      showPage(ForgetPwdPage.class.getName());
    } else if (v.getId() == R.id.edit_pwd_btn) {
      showPage(EditPwdPage.class.getName());
    } else if (v.getId() == R.id.binding) {
      showPage(BindingPage.class.getName());
    }else if (v.getId() == R.id.logout_fb) {
      logger.info("facebook status:{}",AccessToken.getCurrentAccessToken());
      // Logout runs before the toast and the switch to the login page, so the login page opens
      // without an active Facebook session.
      LoginManager.getInstance().logOut();
      Toast.makeText(getContentView().getContext(), R.string.CODE_SUCCESS, Toast.LENGTH_LONG).show();
      showPage(AccountLoginPage.class.getName());
    }
  }

}
