/*
 * Hosts the Cocos2d-x game and gives script code static entry points for payment, login, sharing,
 * cloud saves, ads and analytics. The first onCreate stores its instance in activity and starts
 * TalkingData; most static methods then forward to an overridable instance method on that field.
 * The base instance methods mostly do nothing or return false, so a subclass supplies the real
 * behavior. Results go back through Callback2JS, which waits, then evaluates a call such as
 * Paysdk.purchaseCB(1,'...') on the GL thread.
 */
package com.pridano.game;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public abstract class BaseActivity extends Cocos2dxActivity{

	public static String TAG = "pridano";
	/**
	 * The single live instance. Only the first onCreate sets it, and only that instance's
	 * onDestroy clears it. While it is null, every static method that forwards through it throws
	 * NullPointerException.
	 */
	public static BaseActivity activity = null;
	/**
	 * onCreate reads this for analytics setup and getMyChannelName returns it, but this class
	 * never assigns it. A subclass must set it, together with tgaAppid, before super.onCreate
	 * runs.
	 */
	protected static String channel;

	protected final static String PLATFORM_GOOGLE="4";
	protected final static String PLATFORM_FACEBOOK="5";
	protected static String version;
	protected static String tgaAppid;
	
	/**
	 * Each object name and callback name pair becomes jsObj.jsMethod in Callback2JS, so both must
	 * match names defined on the script side.
	 */
	protected static String JsPayObj = "Paysdk";
	protected static String PayPurchase = "purchaseCB";
	protected static String PayRestore = "restoreAllCB";
	protected static String PayBuDan = "budanCB";
	
	protected static String JsPlatObj = "Platformsdk";
	protected static String PlatRedeemCode = "redeemCodeCB";
	protected static String PlatgetOnlinePic = "getOnlinePicCB";
	protected static String PlatExitGame = "exitGameCB";
	protected static String PlatSaveDataCB = "saveDataCB";
	protected static String PlatReloadDataCB = "reloadDataCB";
	protected static String PlatFetchDataCB = "fetchDataCB";
	
	protected static String JsShareObj = "Sharesdk";
	protected static String ShareLogin = "loginCB";
	
	protected static String JsAdObj = "Adsdk";
	protected static String OpenAllADCB = "openAllADCB";
	protected static String AdshowVideo = "showVideoCB";
	protected static String AdshowInter = "showInterstitialCB";
	protected static String AdshowOpenscreen = "showOpenscreenCB";
	protected static String AdshowBanner = "showBannerCB";
	protected static String AdremoveBanner = "removeBannerCB";
	protected static String AdQueryReward = "queryFreeRewardCB";
	protected static String AdClickReward = "clickFreeRewardCB";
	protected static String AdGetReward = "getFreeRewardCB";

	protected static String AdWallCB = "showAdWallCB";
	protected final static String ADWALLGILT_GOLD = "gold";
	protected final static String ADWALLGILT_SCD = "scd";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A second launch while an instance is alive finishes at once and returns. This keeps a
		// single target for the static forwarders.
		if(activity == null){
			activity = this;
			setKeepScreenOn(true);
			version = PridanoUtils.getVersion(this);

			//talkingdata
			TalkingDataGA.sPlatformType = 1;
			// tgaAppid and channel are read here and passed as they are, null included. The
			// TalkingData device id then serves as the analytics account id.
			TalkingDataGA.init(activity, tgaAppid, channel);
			TDGAAccount.setAccount(TalkingDataGA.getDeviceId());

		}else{
			finish();
			return;
		}
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for an RGB565 color buffer with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The identity check stops a duplicate, which finished itself in onCreate, from wiping the
		// live reference when it is destroyed.
		if(activity == this)
			activity = null;
	}

	/**
	 * call js run,js实现函数 (after a 500 ms delay)
     */
	@SuppressLint("DefaultLocale")
	public static void Callback2JS(final String jsObj, final String jsMethod, final int result, final String params){
		// Posting through the main looper lets any thread call this, including the download task's
		// worker thread. It needs activity to be non-null at call time, and Call moves to the GL
		// thread only after the 500 ms delay.
		new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				Call(jsObj, jsMethod, result, params);
			}
		}, 500);
	}

	/**
	 * call js run on the GL thread
     */
	private static void Call(final String jsObj, final String jsMethod, final int result, final String params)
	{
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// params is placed inside a single-quoted JS string literal
				String safeParams = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'");
				// For example, result 0 with params "{}" gives
				// Platformsdk.getOnlinePicCB(0,'{}');. A null params is formatted by %s as the
				// text null, so script receives the string 'null'.
				String jsCallStr = String.format("%s.%s(%d,'%s');", jsObj, jsMethod, result, safeParams);
				LogUtil.DLogV("call:"+jsCallStr);
				Cocos2dxJavascriptJavaBridge.evalString(jsCallStr);
			}
		});
	}


	/**
	 * This is the only abstract hook, so every concrete subclass has to implement payment.
	 */
	public abstract void _toPay(String pointid, String orderId);

	public static void toPay(String pointid, String orderId)
	{
		activity._toPay(pointid, orderId);
	}


	/**
	 * Empty by default, like the redeem, save, reload, fetch, login and share hooks below. None of
	 * them sends anything to script unless a subclass overrides it.
	 */
	public void _restoreAll()
	{
		
	}

	public static void restoreAll()
	{
		activity._restoreAll();
	}


	public void _budan()
	{
		
	}
	
	public static void budan()
	{
		activity._budan();
	}

	public static String getMyChannelName() {
		return channel;
	}
	
	public static String getVersion()
	{
		return version;
	}

	public String _getDeviceId()
	{
		return PridanoUtils.getDeviceId(activity);
	}
	
	public static String getDeviceId_2()
	{
		return activity._getDeviceId();
	}
	
	public static String getDexCrc(String path)
	{
		return PridanoUtils.getDexCrc(activity, path);
	}
	
	public static String getCountry()
	{	
		return PridanoUtils.getCountry();
	}

	public void _redeemCode(String code)
	{
		
	}
	
	public static void redeemCode(String code)
	{
		Log.d(TAG, "code:" + code);
		activity._redeemCode(code);
	}
	
	
	/**
	 * Returns at once. An AsyncTask downloads the image and writes it to path, and the caller
	 * learns the outcome only through getOnlinePicCB.
	 */
	public static void getOnlinePic(String picurl, String path)
	{
		Log.d("overwatch", "getOnlinePic");
		class DownloadTask extends AsyncTask<String, Integer, Void> {
			@Override
			protected Void doInBackground(String... params) {
				String picurl = params[0];
				String path = params[1];
				try {
					URL url = new URL(picurl);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					InputStream in = conn.getInputStream();
					Bitmap bitmap;
					try {
						// decodeStream returns null for data it cannot decode. compress then
						// throws, and the catch turns that into a result-0 callback.
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					FileOutputStream fos = new FileOutputStream(path);
					try {
						// The file is always written as JPEG at quality 100, whatever the source
						// format, so any transparency is lost.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} finally {
						fos.close();
					}
					
					JSONObject json = new JSONObject();
					json.put("url", picurl);
					json.put("file", path);
        			Callback2JS(JsPlatObj, PlatgetOnlinePic, 1, json.toString());
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether URL, network, decoding or writing, gives result 0 and
					// an empty JSON object. Script must check the result before reading url or
					// file.
					Callback2JS(JsPlatObj, PlatgetOnlinePic, 0, "{}");
				}
				return null;
			}
		}
		new DownloadTask().execute(picurl,path);
	}

	public void _exitGame()
	{
        // Dialogs have to be built on the UI thread, and calls from script may arrive on another
        // thread.
        activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Confirm reports result 1 and cancel reports result 0. Dismissing the dialog with
				// back or an outside tap calls neither listener, so exitGameCB is never sent in
				// that case.
				new AlertDialog.Builder(activity).setTitle("确认退出吗？")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Callback2JS(JsPlatObj, PlatExitGame, 1, "exitgame success");
								// Exit is queued behind the callback, with the same delay and on the
								// same GL thread, so script receives exitGameCB before the process ends.
								new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
									public void run() {
										activity.runOnGLThread(new Runnable() {
											public void run() {
												System.exit(0);
											}
										});
									}
								}, 500);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Callback2JS(JsPlatObj, PlatExitGame, 0, "exitgame cancel");
							}
						}).show();
			}
		});
	}
    
	public static void exitGame()
	{
		activity._exitGame();
	}
	
	public void _saveData2Server(String files)
	{
		
	}
	
	public static void saveData(String files)
	{
		activity._saveData2Server(files);
	}
	
	public void _reloadDataFServer()
	{
		
	}
	
	public static void reloadData()
	{
		activity._reloadDataFServer();
	}
	
	public void _fetchDataFServer()
	{
		
	}
	
	public static void fetchData()
	{
		activity._fetchDataFServer();
	}
	
	
	public static boolean hasAuthorized(String type)
	{
		boolean ret = false;
		if(PLATFORM_GOOGLE.equals(type))
		{

		}
		return ret;
	}
	
	public void _login(String type)
	{
	}
	
	public static void login(String type)
	{
		activity._login(type);
	}
	
	public void _shareWithMenu(String str, String picUrl, String url, String title)
	{

	}

	public static void shareWithMenu(String str, String picUrl, String url, String title)
	{
		activity._shareWithMenu(str, picUrl, url, title);
	}

	public void _screenShotShareMenu(String scene, String platformType, String title)
	{
		
	}
	
	public static void screenShotShareMenu(String scene, String platformType, String title)
	{
		activity._screenShotShareMenu(scene, platformType, title);
	}
	
	public static boolean startRecording()
	{
		return false;
	}
	
	public static boolean stopRecordingAndClear()
	{
		return false;
	}
	
	public static boolean stopRecordingAndShare(String title)
	{
		return false;
	}
	
	public static boolean shareLastRecord(String title)
	{
		return false;
	}
	
	public static boolean clearRecordList()
	{
		return false;
	}
	
	/**
	 * This is the only ad hook whose default is true. Every other check or show hook in this class
	 * returns false.
	 */
	public boolean _openAllAD() {
		return true;
	}

	public static boolean openAllAD() {
		return activity._openAllAD();
	}
	
	public boolean _checkVideo()
	{
		return false;
	}
	public static boolean checkVideo()
	{
		return activity._checkVideo();
	}
	
	public boolean _showVideo(String uuID)
	{
		return false;
	}
	public static boolean showVideo(String uuID)
	{
		return activity._showVideo(uuID);
	}
	
	public boolean _checkInterstitial()
	{
		return false;
	}
	public static boolean checkInterstitial()
	{
		return activity._checkInterstitial();
	}
	
	/**
	 * This default also sends a failure callback, result 0 on showInterstitialCB after the usual
	 * delay. Script therefore hears back as well as getting the false return.
	 */
	public boolean _showInterstitial(String uuID)
	{
		Callback2JS(JsAdObj, AdshowInter, 0, "not inter");
		return false;
	}
	public static boolean showInterstitial(String uuID)
	{
		return activity._showInterstitial(uuID);
	}
	
	public boolean _checkOpenscreen()
	{
		return false;
	}
	public static boolean checkOpenscreen()
	{
		return activity._checkOpenscreen();
	}
	
	public boolean _showOpenscreen(String uuID)
	{
		return false;
	}
	public static boolean showOpenscreen(String uuID)
	{
		return activity._showOpenscreen(uuID);
	}
	
	public boolean _showBanner(String uuID)
	{
		return false;
	}
	public static boolean showBanner(String uuID)
	{
		return activity._showBanner(uuID);
	}
	
	public boolean _removeBanner()
	{
		return false;
	}
	public static boolean removeBanner()
	{
		return activity._removeBanner();
	}
	
	public boolean _isShowMoreApp()
	{
		return false;
	}
	
	public static boolean isShowMoreApp()
	{
		return activity._isShowMoreApp();
	}
	
	public boolean _startMoreApp()
	{
		return false;
	}
	
	public static boolean startMoreApp()
	{
		return activity._startMoreApp();
	}
	
	public boolean _isShowFreeReward()
	{
		return false;
	}	
	
	public static boolean isShowFreeReward()
	{
		return activity._isShowFreeReward();
	}

	public boolean _queryFreeReward()
	{
		return false;
	}
	
	public static boolean queryFreeReward()
	{
		return activity._queryFreeReward();
	}
	
	public boolean _doFreeRewardClick(String appid)
	{
		return false;
	}
	
	public static boolean doFreeRewardClick(String appid)
	{
		return activity._doFreeRewardClick(appid);
	}

	public boolean _doFreeRewardGet(String appid)
	{
		return false;
	}
	
	public static boolean doFreeRewardGet(String appid)
	{
		return activity._doFreeRewardGet(appid);
	}

	public boolean _showAdWall()
	{
		return false;
	}
	public static boolean showAdWall()
	{
		return activity._showAdWall();
	}

	//TalkingData
	public static void onEvent(String eventid, String param, String value)
	{
		LogUtil.DLogV("onEvent:"+eventid + ","+param+","+value);
		// Each call sends exactly one key/value pair as the event's parameters.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(param, value);
		TalkingDataGA.onEvent(eventid, map);
	}

	//item purchase
	public static void onPurchase(String accountid, int orderid, float price){
		LogUtil.DLogV("onPurchase:" + accountid + ","+orderid+","+price);
		TDGAItem.onPurchase(accountid, orderid, price);
	}

	//mission begin
	public static void onBegin(String missionid)
	{
		LogUtil.DLogV("onBegin:" + missionid);
		TDGAMission.onBegin(missionid);
	}

	//mission completed
	public static void onCompleted(String missionid){
		LogUtil.DLogV("onCompleted:" + missionid);
		TDGAMission.onCompleted(missionid);
	}

	public static void onFailed(String missionid, String reson){
		// Only the mission id is logged. The reason goes to TalkingData alone.
		LogUtil.DLogV("onFailed:" + missionid);
		TDGAMission.onFailed(missionid, reson);
	}
}
