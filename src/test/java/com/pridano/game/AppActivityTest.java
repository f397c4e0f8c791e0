/*
 * Starts the app the way Android does, launching the manifest's launcher activity under
 * Robolectric with a fixed ANDROID_ID, and checks the bridge between the activity and the game
 * script. Script calls are seen as log lines under the Cocos2dx bridge tag, analytics as lines
 * under the TalkingData tag, and timed work by advancing the paused main looper with idle. Tests
 * cover single-instance start, permissions, callback escaping and delay, the unpaid purchase, info
 * getters, online picture download, the exit dialog, ad defaults and analytics.
 */
package com.pridano.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	private Application app;
	private ActivityController<? extends Activity> controller;
	private HttpServer server;

	/** Starts the app as Android does: the manifest's application, then its launcher activity. */
	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Set before launch so the analytics setAccount line and getDeviceId_2 both see this id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the launch intent, so the test follows whatever the
		// manifest declares.
		controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
	}

	@After
	public void stop() {
		// A test may already have destroyed the activity, so it is destroyed here only when still
		// alive.
		if (!controller.get().isDestroyed())
			controller.destroy();
		if (server != null)
			server.stop(0);
	}

	@Test
	public void startRegistersOneInstanceAndSetsUpTheGame() {
		assertTrue(app instanceof MyApplication);
		Activity game = controller.get();
		// The first launched instance is kept in the static BaseActivity.activity.
		assertSame(game, BaseActivity.activity);
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(view.getKeepScreenOn());
		assertArrayEquals(new int[]{5, 6, 5, 0, 16, 8}, view.eglConfigSizes);
		assertEquals("1.0", BaseActivity.getVersion());
		assertEquals(List.of("init PRIDANO_TGA_APPID official platform 1", "setAccount a1b2c3"), logs(TalkingDataGA.TAG));

		// A second launch is finished at once and leaves the kept instance in place; only
		// destroying the first clears it to null.
		ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
		assertTrue(second.get().isFinishing());
		second.destroy();
		assertSame(game, BaseActivity.activity);
		controller.destroy();
		assertNull(BaseActivity.activity);
	}

	@Test
	public void permissionsAskedAtStartAndAllGrantedIsSuccess() {
		Activity game = controller.get();
		String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
		// PermissionTool asks for four permissions in one request at start.
		assertEquals(4, asked.length);
		shadowOf(app).grantPermissions(asked);
		// Goes through the activity, which forwards the result to PermissionTool, whose callback
		// logs it.
		game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, asked,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertTrue(logs(BaseActivity.TAG).contains("permission:" + PermissionTool.PermissionRequestCB.SUCCESS));
	}

	@Test
	public void callbackReachesScriptAfterHalfASecondEscaped() {
		BaseActivity.Callback2JS("Obj", "method", 1, "it's a\\b");
		// After 499 ms nothing has run; the call is delivered only once the full 500 ms delay has
		// passed.
		idle(499);
		assertNull(lastJs());
		idle(1);
		// Each quote in the text gains a backslash and each backslash is doubled, so it's a\b
		// arrives as it\'s a\\b inside single quotes after code 1.
		assertEquals("Obj.method(1,'it\\'s a\\\\b');", lastJs());
	}

	@Test
	public void payIsReportedUnpaid() throws Exception {
		// With no store linked, the purchase is answered through purchaseCB with code 0 and the
		// point and order ids as JSON.
		BaseActivity.toPay("gem100", "order7");
		idle(500);
		JSONObject order = new JSONObject(jsParams("Paysdk.purchaseCB(0,'"));
		assertEquals("gem100", order.getString("pointid"));
		assertEquals("order7", order.getString("orderId"));
	}

	@Test
	public void infoForScript() throws Exception {
		assertEquals("official", BaseActivity.getMyChannelName());
		assertEquals("1.0", BaseActivity.getVersion());
		assertEquals("a1b2c3", BaseActivity.getDeviceId_2());
		// The expected value is computed from the entry's bytes, so the recorded CRC is checked
		// against the content.
		CRC32 crc = new CRC32();
		try (ZipFile apk = new ZipFile(app.getPackageCodePath())) {
			crc.update(apk.getInputStream(apk.getEntry("AndroidManifest.xml")).readAllBytes());
		}
		assertEquals(String.valueOf(crc.getValue()), BaseActivity.getDexCrc("AndroidManifest.xml"));
		// An entry that does not exist gives an empty string, not an exception.
		assertEquals("", BaseActivity.getDexCrc("no/such.dex"));
		Locale before = Locale.getDefault();
		// The default locale is global, so it is restored even when the assertion fails.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("DE", BaseActivity.getCountry());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void onlinePicIsWrittenAsJpeg() throws Exception {
		// A 4 by 4 opaque red bitmap served as PNG, so the written file shows whether the format
		// changed.
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(0xffff0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = serve(png.toByteArray());
		File file = new File(app.getCacheDir(), "pic.jpg");

		BaseActivity.getOnlinePic(url, file.getPath());
		idle(500);
		JSONObject json = new JSONObject(jsParams("Platformsdk.getOnlinePicCB(1,'"));
		assertEquals(url, json.getString("url"));
		assertEquals(file.getPath(), json.getString("file"));
		byte[] jpeg = java.nio.file.Files.readAllBytes(file.toPath());
		// 0xff 0xd8 starts every JPEG file, so the picture was re-encoded, not copied as PNG.
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
		assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}

	@Test
	public void onlinePicFailsOnBadUrlOrUndecodableBody() throws Exception {
		// As on a device, a body that is no picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		String path = new File(app.getCacheDir(), "bad.jpg").getPath();
		// One string that is no URL and one real URL whose body is no image; both must report code
		// 0 with an empty JSON object.
		for (String url : new String[]{"not a url", serve("not a picture".getBytes())}) {
			// Clears the logs so lastJs sees only this round's callback.
			ShadowLog.clear();
			BaseActivity.getOnlinePic(url, path);
			idle(500);
			assertEquals("Platformsdk.getOnlinePicCB(0,'{}');", lastJs());
		}
	}

	@Test
	public void exitConfirmedReportsThenExits() {
		exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Keeps System.exit from ending the test JVM: every other permission check passes, and an
		// exit becomes a SecurityException carrying the status.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		String exited = null;
		System.setSecurityManager(noExit);
		try {
			// The exit runs while the looper idles, so its exception surfaces here, possibly
			// wrapped; the loop walks the causes to find it.
			idle(500);
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof SecurityException)
					exited = t.getMessage();
		} finally {
			System.setSecurityManager(null);
		}
		// The script hears of the confirmed exit before exit is attempted with status 0.
		assertEquals("Platformsdk.exitGameCB(1,'exitgame success');", lastJs());
		assertEquals("exit 0", exited);
	}

	@Test
	public void exitCancelledReportsZero() {
		exitDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(500);
		// Cancelling reports code 0 with a cancel message.
		assertEquals("Platformsdk.exitGameCB(0,'exitgame cancel');", lastJs());
	}

	@Test
	public void adDefaults() {
		assertTrue(BaseActivity.openAllAD());
		// Interstitials are off by default: the call returns false and the script gets code 0
		// after the usual 500 ms delay.
		assertFalse(BaseActivity.showInterstitial("u1"));
		idle(500);
		assertEquals("Adsdk.showInterstitialCB(0,'not inter');", lastJs());
		boolean[] others = {BaseActivity.checkVideo(), BaseActivity.showVideo("u1"), BaseActivity.checkInterstitial(),
				BaseActivity.checkOpenscreen(), BaseActivity.showOpenscreen("u1"), BaseActivity.showBanner("u1"),
				BaseActivity.removeBanner(), BaseActivity.isShowMoreApp(), BaseActivity.startMoreApp(),
				BaseActivity.isShowFreeReward(), BaseActivity.queryFreeReward(), BaseActivity.doFreeRewardClick("a"),
				BaseActivity.doFreeRewardGet("a"), BaseActivity.showAdWall(), BaseActivity.hasAuthorized("4"),
				BaseActivity.startRecording()};
		// A new boolean array is all false, so every listed ad and extra feature must default to
		// false.
		assertArrayEquals(new boolean[others.length], others);
	}

	@Test
	public void analyticsReachTalkingData() {
		ShadowLog.clear();
		BaseActivity.onEvent("levelup", "level", "3");
		BaseActivity.onPurchase("acc1", 7, 0.5f);
		BaseActivity.onBegin("m1");
		BaseActivity.onCompleted("m1");
		BaseActivity.onFailed("m2", "boss");
		// Each analytics call gives one TalkingData log line, in call order, with event params
		// shown as a map.
		assertEquals(List.of("onEvent levelup {level=3}", "onPurchase acc1 7 0.5", "onBegin m1", "onCompleted m1", "onFailed m2 boss"),
				logs(TalkingDataGA.TAG));
	}

	private AlertDialog exitDialog() {
		BaseActivity.exitGame();
		// Zero-length idle runs the already posted work that builds the confirmation dialog.
		idle(0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String serve(byte[] body) throws Exception {
		if (server == null) {
			// One server per test, started on first use and stopped in stop; each body gets its
			// own nanoTime path so several can be served at once.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.start();
		}
		String path = "/" + System.nanoTime();
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// Runs AsyncTask work inline on the calling thread, so a download started that way
		// completes before the test's idle call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs whatever becomes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	private static String lastJs() {
		List<String> js = logs(Cocos2dxJavascriptJavaBridge.TAG);
		// Null when the bridge has logged no script call yet.
		return js.isEmpty() ? null : js.get(js.size() - 1);
	}

	/** The params string of the last script call, which must start with prefix, unescaped. */
	private static String jsParams(String prefix) {
		String js = lastJs();
		assertTrue(js, js.startsWith(prefix) && js.endsWith("');"));
		// Strips the prefix and the closing '); then turns each backslash-quote back into a quote
		// and each doubled backslash into one, so the result can be parsed as JSON.
		return js.substring(prefix.length(), js.length() - 3).replace("\\'", "'").replace("\\\\", "\\");
	}
}
