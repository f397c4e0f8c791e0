/*
 * Drives PermissionTool under Robolectric through its whole request flow, with a fresh Activity
 * for each test and results::add as the callback. Each test calls request and then plays the user
 * by hand. deny answers the last permission prompt, openSettings presses the dialog's positive
 * button and picks up the settings screen, and the main looper is idled after each so that posted
 * work runs. The tests set the flow: after two denials comes a settings dialog, and coming back
 * from settings rechecks the grants. Location alone may stay missing, and below API 23 nothing is
 * asked unless the target is old and an app op is refused.
 */
package com.pridano.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PermissionToolTest {

	private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
	/**
	 * Its order matters, because onlyLocationMissingIsSuccess compares it with assertArrayEquals
	 * against the exact array the tool asked for.
	 */
	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	private Activity activity;
	/**
	 * Holds every callback value in the order it arrived, so an empty list means no result has
	 * been reported yet; targetBelowAndroid6AlsoChecksAppOps shares it between two requests.
	 */
	private final List<Integer> results = new ArrayList<Integer>();

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it can show dialogs and
		// record requested permissions.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void deniedIsAskedAgainThenSettingsDialogThenSuccessBackFromSettings() {
		PermissionTool tool = request(PermissionTool.LAN_EN);
		deny(tool);
		// Four is the two storage and two location permissions, so the repeat prompt asks for the
		// full set again rather than a shorter list.
		assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
		deny(tool);
		assertEquals("Permission denied! \nClick SETTINGS to set the permissions manually.", shadowOf(settingsDialog()).getMessage());
		ShadowActivity.IntentForResult settings = openSettings();
		// Starting the settings screen reports nothing; the result waits until the app comes back.
		assertEquals(List.of(), results);

		shadowOf(activity.getApplication()).grantPermissions(tool.mPermissions);
		// The result code is RESULT_CANCELED yet SUCCESS follows, so the tool rechecks the grants
		// rather than trusting the code.
		tool.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals(List.of(PermissionTool.PermissionRequestCB.SUCCESS), results);
	}

	@Test
	public void backFromSettingsStillDeniedShowsDialogAgainInChinese() {
		PermissionTool tool = request(PermissionTool.LAN_CH);
		deny(tool);
		deny(tool);
		ShadowActivity.IntentForResult settings = openSettings();
		// Clears the dialog clicked earlier, so settingsDialog() can only return one shown after
		// coming back.
		ShadowAlertDialog.reset();
		tool.onActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("部分权限被禁止，点击设置手动打开权限。", shadowOf(settingsDialog()).getMessage());
		assertEquals(List.of(), results);
	}

	@Test
	public void onlyLocationMissingIsSuccess() {
		shadowOf(activity.getApplication()).grantPermissions(STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PermissionTool tool = request(PermissionTool.LAN_EN);
		assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		deny(tool);
		// A denied location gives no settings dialog and still reports SUCCESS, so location is not
		// required.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of(PermissionTool.PermissionRequestCB.SUCCESS), results);
	}

	@Test
	public void belowAndroid6IsSuccessWithoutAsking() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static final field, so it can only be changed by reflection, and the
		// finally restores it even if request throws.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
		try {
			request(PermissionTool.LAN_EN);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(List.of(PermissionTool.PermissionRequestCB.SUCCESS), results);
	}

	@Test
	public void targetBelowAndroid6AlsoChecksAppOps() {
		shadowOf(activity.getApplication()).grantPermissions(STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, LOCATION[0], LOCATION[1]);
		AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
		// Storage keeps its runtime grant but has its app op set to ignored, so only a check that
		// looks at app ops sees it as refused.
		shadowOf(appOps).setMode(AppOpsManager.permissionToOp(STORAGE), Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_IGNORED);

		request(PermissionTool.LAN_EN);
		// With the default target, at or above API 23, the ignored app op is not counted.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(List.of(PermissionTool.PermissionRequestCB.SUCCESS), results);

		// Lowering the target makes the tool look at app ops, so storage alone counts as missing
		// and is requested.
		activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.LOLLIPOP_MR1;
		request(PermissionTool.LAN_EN);
		assertArrayEquals(new String[]{STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	private PermissionTool request(int language) {
		PermissionTool tool = new PermissionTool(activity, language, results::add);
		tool.request();
		return tool;
	}

	/** Answers the last request with every permission denied, without a rationale. */
	private void deny(PermissionTool tool) {
		// Reuses the last request's code and permission list, so the answer matches what the tool
		// is waiting for.
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		int[] denied = new int[asked.requestedPermissions.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		tool.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
		// Lets posted work run, such as a repeat prompt or a dialog, before the test checks for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks SETTINGS and returns the app settings screen that it starts. */
	private ShadowActivity.IntentForResult openSettings() {
		settingsDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started;
		// Skips any other activities started for a result until it reaches the app-details
		// settings screen.
		do {
			started = shadowOf(activity).getNextStartedActivityForResult();
		} while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.intent.getAction()));
		// The settings screen must open on this app's own package.
		assertEquals("package:" + activity.getPackageName(), started.intent.getDataString());
		return started;
	}

	private static AlertDialog settingsDialog() {
		// Returns the latest dialog shown by any code, which is why tests reset ShadowAlertDialog
		// when an older dialog could still match.
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
