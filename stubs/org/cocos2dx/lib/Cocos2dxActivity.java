// Stand-in for the Cocos2d-x engine's activity: no GL thread and no engine, only the calls the
// game shell makes, so that its code runs in an Android host.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	private Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = onCreateView();
		setContentView(mGLSurfaceView);
	}

	/**
	 * Abstract here, while the engine's class gives a default GL view.
	 */
	public abstract Cocos2dxGLSurfaceView onCreateView();

	public void setKeepScreenOn(boolean value) {
		mGLSurfaceView.setKeepScreenOn(value);
	}

	/** There is no GL thread here: the task runs on the UI thread. */
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
