/*
 * Exercises AccountApi against a local AccountServer whose replies echo the api name and
 * parameters it received. Each test starts the server on a free port with the app secret from
 * resources, points the primary base URL at it and the backup at a port nothing listens on, so
 * only the chosen URL can answer. Tests cover the parameters of signed calls, dropped empty
 * values, unsigned install calls, the stored server switch, and null for no reply or a non-JSON
 * body.
 */
package com.fendedex.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fendedex.sdk.r.R;
import com.fendedex.server.AccountServer;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

  /** Nothing listens here. */
  static final String DEAD_URL = "http://127.0.0.1:1/AccountServer/";

  private Application app;
  private AccountServer server;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // AppUtils needs a context before anything reads resources or settings through it.
    AppUtils.init(app);
    // Port 0 lets the server take any free port; sharing the secret from resources lets it accept
    // the client's signatures.
    server = new AccountServer(0, app.getString(R.string.sdk_app_secret));
    AccountApi.primaryBaseUrl = server.baseUrl();
    AccountApi.backupBaseUrl = DEAD_URL;
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void signedCallsReachTheServer() {
    JsonObject signIn = AccountApi.signIn("alice", "pw1");
    assertEquals(0, signIn.get("code").getAsInt());
    assertEquals("signin", signIn.get("api").getAsString());
    JsonObject params = signIn.getAsJsonObject("params");
    assertEquals("alice", params.get("accountid").getAsString());
    assertEquals("pw1", params.get("pwd").getAsString());
    // Besides the caller's values, the request also carries a version and the app id.
    assertEquals("1.6.1803081756", params.get("version").getAsString());
    assertEquals("10001", params.get("appid").getAsString());

    JsonObject lboard = AccountApi.putLboard("u1", "b2", 300, 12345L);
    assertEquals(0, lboard.get("code").getAsInt());
    assertEquals("putlboard", lboard.get("api").getAsString());
    // Numbers arrive as decimal strings: score 300 and time 12345L become "300" and "12345".
    assertEquals("300", lboard.getAsJsonObject("params").get("score").getAsString());
    assertEquals("12345", lboard.getAsJsonObject("params").get("put_time").getAsString());
  }

  @Test
  public void emptyValuesAreDroppedAndNotSigned() {
    JsonObject order = AccountApi.startOrder("u1", "gem100", 2, "", null);
    assertEquals(0, order.get("code").getAsInt());
    JsonObject params = order.getAsJsonObject("params");
    assertEquals("gem100", params.get("product").getAsString());
    // Both the empty pay load and the null sub channel are left out of the request entirely.
    assertFalse(params.has("pay_load"));
    assertFalse(params.has("sub_channel"));
  }

  @Test
  public void installIsSentUnsigned() {
    JsonObject install = AccountApi.install("{\"a\":1}");
    JsonObject params = install.getAsJsonObject("params");
    assertEquals("{\"a\":1}", params.get("jsonvalue").getAsString());
    assertTrue(params.has("version"));
    // Install carries version and its JSON text but no app id, timestamp or signature.
    assertFalse(params.has("appid"));
    assertFalse(params.has("ts"));
    assertFalse(params.has("sign"));
  }

  @Test
  public void backupServerIsUsedWhenTheSettingSaysSo() {
    AccountApi.primaryBaseUrl = DEAD_URL;
    AccountApi.backupBaseUrl = server.baseUrl();
    // With no stored setting the dead primary is used, so no reply arrives and the result is null.
    assertNull(AccountApi.queryTime());
    app.getSharedPreferences(AppUtils.PREFS, Context.MODE_PRIVATE).edit().putBoolean(AppUtils.USE_DEFAULT_SERVER, false).commit();
    // After false is stored under USE_DEFAULT_SERVER, the same call goes to the backup URL and
    // succeeds.
    assertEquals("querytime", AccountApi.queryTime().get("api").getAsString());
  }

  @Test
  public void noReplyOrNoJsonIsNull() throws Exception {
    AccountApi.primaryBaseUrl = DEAD_URL;
    assertNull(AccountApi.signIn("alice", "pw1"));

    // A 200 reply whose body is not JSON must come back as null, just as an unreachable server
    // does.
    HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    html.createContext("/", exchange -> {
      byte[] body = "<html>maintenance</html>".getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    html.start();
    try {
      AccountApi.primaryBaseUrl = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
      assertNull(AccountApi.signIn("alice", "pw1"));
    } finally {
      html.stop(0);
    }
  }
}
