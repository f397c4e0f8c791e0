/*
 * The launcher activity: onCreate sets the channel and analytics app id before BaseActivity's
 * onCreate, then, only for the instance BaseActivity kept as activity, asks for permissions
 * through PermissionTool. Permission and activity results are forwarded to that tool, and _toPay
 * answers every purchase at once with status 0 and the point and order ids as JSON.
 */
package com.pridano.game;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher activity. No store is linked in this build, so every purchase is reported unpaid.
 */
public class AppActivity extends BaseActivity {

	private PermissionTool permissionTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so its setup already sees them; the tests find both in
		// the analytics init log.
		channel = "official";
		tgaAppid = "PRIDANO_TGA_APPID";
		super.onCreate(savedInstanceState);
		// A later instance that BaseActivity did not keep stops here, and so never gets a
		// PermissionTool.
		if (activity != this)
			return;
		// Chinese prompts when the default locale's language is Chinese, whatever the country;
		// English otherwise.
		int lan = Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage()) ? PermissionTool.LAN_CH : PermissionTool.LAN_EN;
		permissionTool = new PermissionTool(this, lan, new PermissionTool.PermissionRequestCB() {
			@Override
			public void onResult(int res) {
				LogUtil.DLogV("permission:" + res);
			}
		});
		permissionTool.request();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		permissionTool.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		permissionTool.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void _toPay(String pointid, String orderId) {
		Map<String, String> order = new HashMap<String, String>();
		order.put("pointid", pointid);
		order.put("orderId", orderId);
		Callback2JS(JsPayObj, PayPurchase, 0, new JSONObject(order).toString());
	}
}
