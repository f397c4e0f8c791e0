// Stand-in for the Cocos2d-x engine's GL view: a plain GLSurfaceView that keeps the EGL config it
// was asked for, as no renderer is attached.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	/** Red, green, blue, alpha, depth and stencil sizes given to setEGLConfigChooser. */
	public int[] eglConfigSizes;

	public Cocos2dxGLSurfaceView(Context context) {
		// Skips the engine's initView, so no GLES 2 context version or touch focus is set.
		super(context);
	}

	@Override
	public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
		eglConfigSizes = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
		super.setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize);
	}
}
