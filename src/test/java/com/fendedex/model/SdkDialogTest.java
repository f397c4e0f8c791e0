/*
 * Drives SdkDialog under Robolectric against a local AccountServer: each test builds a plain
 * activity, points AccountApi at the server and clears the Facebook access token. Page tests open
 * a page by class name, type into its fields, click submit and wait for the toast that request
 * posts back, then check the toast text and the last call the server received. Other tests check
 * which buttons the home page shows for guests and Facebook sessions, which page each button
 * opens, and the toast for a refused or unreachable server.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.fendedex.sdk.r.R;
import com.fendedex.server.AccountServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkDialogTest {

  private Activity activity;
  private AccountServer server;
  private SdkDialog dialog;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    server = new AccountServer(0, activity.getString(R.string.sdk_app_secret));
    AccountApi.primaryBaseUrl = server.baseUrl();
    // Clears any token an earlier test left, since the home page's Facebook logout button follows
    // it.
    AccessToken.setCurrentAccessToken(null);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void accountPageShowsBindingForGuestsAndFacebookLogoutWithToken() {
    openAccountPage();
    // With no guest value and no token, login is offered while binding and Facebook logout stay
    // hidden.
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.cannel_login).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.binding).getVisibility());
    assertEquals(View.GONE, dialog.findViewById(R.id.logout_fb).getVisibility());

    // An empty stored guest value counts as no guest: binding stays hidden even with a token
    // present.
    guest("");
    AccessToken.setCurrentAccessToken(new AccessToken("t1"));
    openAccountPage();
    assertEquals(View.GONE, dialog.findViewById(R.id.binding).getVisibility());
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.logout_fb).getVisibility());

    // A non-empty guest value makes binding visible.
    guest("guest-42");
    openAccountPage();
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.binding).getVisibility());
  }

  @Test
  public void eachButtonShowsItsPage() {
    guest("guest-42");
    int[] buttons = {R.id.cannel_login, R.id.forget_pwd_btn, R.id.edit_pwd_btn, R.id.binding};
    Class<?>[] pages = {AccountLoginPage.class, ForgetPwdPage.class, EditPwdPage.class, BindingPage.class};
    for (int i = 0; i < buttons.length; i++) {
      // A fresh dialog each round, so every button is clicked on a newly shown home page.
      openAccountPage();
      dialog.findViewById(buttons[i]).performClick();
      assertEquals(pages[i], shownPage().getClass());
    }
  }

  @Test
  public void facebookLogoutEndsTheSessionAndReturnsToLogin() {
    AccessToken.setCurrentAccessToken(new AccessToken("t1"));
    openAccountPage();
    dialog.findViewById(R.id.logout_fb).performClick();
    assertNull(AccessToken.getCurrentAccessToken());
    assertEquals(activity.getString(R.string.CODE_SUCCESS), ShadowToast.getTextOfLatestToast());
    assertEquals(AccountLoginPage.class, shownPage().getClass());
    // The logs must also hold the Facebook status line naming token t1.
    assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "facebook status:{AccessToken token:t1}".equals(log.msg)));
  }

  @Test
  public void loginPageSignsIn() throws Exception {
    assertEquals(activity.getString(R.string.CODE_SUCCESS), submit(AccountLoginPage.class, R.id.account, "alice", R.id.password, "pw1"));
    assertReceived("signin", "accountid", "alice", "pwd", "pw1");
  }

  @Test
  public void forgetPageResetsPassword() throws Exception {
    assertEquals(activity.getString(R.string.CODE_SUCCESS), submit(ForgetPwdPage.class, R.id.account, "alice", R.id.email, "a@example.org"));
    assertReceived("forgetpwd", "accountid", "alice", "email", "a@example.org");
  }

  @Test
  public void editPageChangesPassword() throws Exception {
    assertEquals(activity.getString(R.string.CODE_SUCCESS),
        submit(EditPwdPage.class, R.id.account, "alice", R.id.old_password, "pw1", R.id.new_password, "pw2"));
    assertReceived("editpwd", "accountid", "alice", "opwd", "pw1", "npwd", "pw2");
  }

  @Test
  public void bindingPageBindsThisDevice() throws Exception {
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
    assertEquals(activity.getString(R.string.CODE_SUCCESS),
        submit(BindingPage.class, R.id.account, "alice", R.id.password, "pw1", R.id.email, "a@example.org"));
    // Besides the typed fields, the request carries the ANDROID_ID set above as deviceid and a
    // fixed client value.
    assertReceived("bindingaccount", "accountid", "alice", "pwd", "pw1", "email", "a@example.org", "deviceid", "dev9", "client", "3");
  }

  @Test
  public void refusedOrUnreachableRequestToastsWhy() throws Exception {
    server.stop();
    // A server with a different secret refuses the signature, and its msg becomes the toast text.
    server = new AccountServer(0, "another-secret");
    AccountApi.primaryBaseUrl = server.baseUrl();
    assertEquals("sign wrong", submit(AccountLoginPage.class, R.id.account, "alice", R.id.password, "pw1"));

    server.stop();
    // Clears the earlier toast; otherwise submit's wait loop would stop at once and return the old
    // text.
    ShadowToast.reset();
    assertEquals(activity.getString(R.string.request_failed), submit(AccountLoginPage.class, R.id.account, "alice", R.id.password, "pw1"));
  }

  private void guest(String value) {
    // Stores guest_login in the SDK's preferences; the home page's binding button follows this
    // value.
    activity.getSharedPreferences(AppUtils.PREFS, Context.MODE_PRIVATE).edit().putString("guest_login", value).commit();
  }

  /** README's example. */
  private void openAccountPage() {
    dialog = new SdkDialog(activity);
    dialog.showPage("com.fendedex.model.AccountHomePage");
  }

  private BaseDialogPage shownPage() {
    // The dialog's content frame holds the view set by showPage; it is matched to a page by
    // identity, not by equality.
    View shown = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    for (BaseDialogPage page : dialog.pages.values())
      if (page.getContentView() == shown)
        return page;
    // Null when no registered page owns the shown view.
    return null;
  }

  /** Fills the page's fields, given as id and text pairs, submits it and waits for the toast. */
  private String submit(Class<?> page, Object... fields) throws InterruptedException {
    // A fresh dialog with new pages per call, so text and listeners from earlier calls do not
    // carry over.
    dialog = new SdkDialog(activity);
    dialog.showPage(page.getName());
    for (int i = 0; i < fields.length; i += 2)
      ((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
    dialog.findViewById(R.id.submit).performClick();
    // Polls up to 500 times, about five seconds, sleeping 10 ms for the worker thread and then
    // running posted main-looper work so the result toast can appear.
    for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ShadowToast.getTextOfLatestToast();
  }

  private void assertReceived(String api, String... params) {
    JsonObject last = server.last;
    assertEquals(api, last.get("api").getAsString());
    // params alternate name and value, checked one by one against the server's last request.
    for (int i = 0; i < params.length; i += 2)
      assertEquals(params[i + 1], last.getAsJsonObject("params").get(params[i]).getAsString());
  }
}
