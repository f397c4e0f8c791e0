/*
 * Requests storage and location runtime permissions and calls PermissionRequestCB once nothing
 * required is missing. The host activity must forward its onRequestPermissionsResult and
 * onActivityResult calls here. Those calls either ask again, open a prompt leading to app
 * settings, or report SUCCESS. A retry counter, lowered on each real request, decides some of
 * these branches. Missing only location permissions counts as acceptable.
 */
package com.pridano.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionTool {

	/**
	 * Language codes the constructor accepts for the settings dialog texts.
	 */
	public static final int LAN_CH = 1;
	public static final int LAN_EN = 2;

	private Activity mActivity;
	/**
	 * These are the only request codes the forwarded methods match, so they must differ from other
	 * codes the host activity uses.
	 */
	private final int MY_PERMISSIONS_REQUEST_MULTIPLE = 817764;
	private final int MY_PERMISSIONS_REQUEST_ACTIVITY = 469732;

	/**
	 * The first check uses this full set. After any denial the array is replaced by the
	 * permissions of that request.
	 */
	String[] mPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	
	/*interface*/
	interface PermissionRequestCB{
		/**
		 * Every path shown passes SUCCESS. A lasting denial ends at the settings dialog instead of
		 * at FAIL.
		 */
		int FAIL = 0;
		int SUCCESS = 1;
		void onResult(int res);
	}

	private PermissionRequestCB mCallback;
	private List<String> permissionList = new ArrayList<String>();
	/**
	 * Starts at 2 and drops by one per real request, so it is 1 after the first system dialog and
	 * 0 after the second.
	 */
	private int retry = 2;

	private Map<String, String> textMap = new HashMap<String, String>();

	/*
	* lan:language
	* callback:the callback to main
	* */
	public PermissionTool(Activity activity, int language, PermissionRequestCB callback){
		mActivity = activity;
		mCallback = callback;
		initLanguage(language);
	}

	public void request(){
		requestPermission(false);
	}

	private void requestPermission(boolean skipRequest){
		Log.i("sdk-per", "sdk int:"+Build.VERSION.SDK_INT);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || mPermissions == null){
			//runtime permissions only exist from android 23 on
			mCallback.onResult(PermissionRequestCB.SUCCESS);
			return;
		}

		int check;
		permissionList.clear();
		for (String s: mPermissions) {
			// When the app targets below 23, PermissionChecker also takes app-op state into
			// account, which the plain ContextCompat check does not.
			if (mActivity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
				check = ContextCompat.checkSelfPermission(mActivity, s);
			else
				check = PermissionChecker.checkSelfPermission(mActivity, s);
			if(check != PackageManager.PERMISSION_GRANTED){
				permissionList.add(s);
			}
		}

		Log.i("sdk-per", "list:"+permissionList.toString()+(skipRequest ?"check":""));
		// With skipRequest true, only permissionList is rebuilt. onActivityResult can then see
		// what is still missing without showing a dialog or using a retry.
		if(!skipRequest){
			retry--;
			if(permissionList.isEmpty()){
				mCallback.onResult(PermissionRequestCB.SUCCESS);
			}else{
				String[] pms = new String[permissionList.size()];
				pms = permissionList.toArray(pms);

				// The answer arrives in the host's onRequestPermissionsResult, which must pass it
				// on to this class.
				ActivityCompat.requestPermissions(mActivity,
						pms,
						MY_PERMISSIONS_REQUEST_MULTIPLE);
			}
		}
	}


	/*
	* callback to main, or ask again / send to settings for denied permissions.
	* */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if(requestCode == MY_PERMISSIONS_REQUEST_MULTIPLE){

			for(int i=0; i<grantResults.length; ++i){
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
					// Returns false once the user has chosen not to be asked again.
					boolean isTip = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]);

					Log.i("sdk-per-cb", "not " + permissions[i]+" "+isTip+" "+retry);
					mPermissions = permissions;
					// Reads as isOnlyLocPer() || (!isTip && retry <= 0), and isOnlyLocPer judges
					// the list built before this request. Example: the first request leaves retry
					// at 1, and a denial with rationale asks again, leaving 0. On a second denial
					// without rationale the user goes to settings, while with rationale the
					// request repeats.
					if(isOnlyLocPer() || !isTip && retry <= 0){
						//for loc only,go Setting
						//no retries left,go Setting
						Log.i("sdk-per", "setting");
						openTips();
						return;
					}else{
						//again,
						requestPermission(false);
						return;
					}
				}
			}
			// 2322 marks the internal call after a permission request
			onActivityResult(MY_PERMISSIONS_REQUEST_ACTIVITY, 2322, null);
		}
	}

	/*
	* Activity result from the settings screen, also called after a permission request
	* */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == MY_PERMISSIONS_REQUEST_ACTIVITY){
			// Re-checks what is still missing without requesting anything.
			requestPermission(true);
			if(!permissionList.isEmpty()){
				// Asks again only on the internal 2322 call while retry is above 1. A return from
				// settings brings that screen's result code instead, so while anything is missing
				// it goes to openTips, which prompts again unless only location is missing.
				if (resultCode == 2322 && retry > 1 && !isOnlyLocPer()) {
					requestPermission(false);
				}else{
					openTips();
				}
			}else{
				mCallback.onResult(PermissionRequestCB.SUCCESS);
			}
		}
	}

	/**
	 * True when the missing set is exactly fine location, exactly coarse location, or exactly
	 * both. An empty list gives false.
	 */
	private boolean isOnlyLocPer(){
		boolean ret = false;

		Log.i("sdk-per-cb", "not : "+permissionList.toString());
		if(permissionList != null){
			if(permissionList.size() == 1
					&& (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION)
					|| permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION))){
				//1permission, for location
				ret = true;
			}else if(permissionList.size() == 2
							&& (permissionList.contains(Manifest.permission.ACCESS_FINE_LOCATION))
							&& permissionList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)){
				//2permissions, for location
				ret = true;
			}else{
				Log.i("sdk-per-cb", "-F-");
			}
		}
		return ret;
	}

	private void openTips(){
		if(isOnlyLocPer()){
			//only location permissions missing: report success silently
			mCallback.onResult(PermissionRequestCB.SUCCESS);
		}else{
			// The dialog cannot be dismissed, and its one button opens app settings. Coming back
			// from settings arrives in onActivityResult with MY_PERMISSIONS_REQUEST_ACTIVITY,
			// which checks again.
			new AlertDialog.Builder(mActivity)
					.setMessage(textMap.get("setting_tip"))
					.setCancelable(false)
					.setPositiveButton(textMap.get("setting"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

							mActivity.startActivityForResult(intent, MY_PERMISSIONS_REQUEST_ACTIVITY);
						}
					}).create().show();
		}
	}

	/*language*/
	private void initLanguage(int lan){
		// Only LAN_CH and LAN_EN fill the map. Any other value leaves it empty, so the settings
		// dialog gets null texts.
		textMap.clear();
		if(lan == LAN_CH){
			textMap.put("setting", "设置");
			textMap.put("exit", "退出");
			textMap.put("sure", "确定");
			textMap.put("setting_tip", "部分权限被禁止，点击设置手动打开权限。");
		}else if(lan == LAN_EN){
			//english
			textMap.put("setting", "SETTINGS");
			textMap.put("exit", "EXIT");
			textMap.put("sure", "OK");
			textMap.put("setting_tip", "Permission denied! \nClick SETTINGS to set the permissions manually.");
		}
	}
}
