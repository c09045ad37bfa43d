/*
 * Forwards GLSurfaceView renderer callbacks to the engine; they arrive on the GL thread, not the
 * main thread.
 */
package com.welletec.android.library;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the game surface's GL events to the engine, which does the rendering.
 */
class GameRenderer implements GLSurfaceView.Renderer {

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Gateway.onRenderSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// width and height are the surface size in pixels, sent again whenever it changes.
		Gateway.onRenderSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		Gateway.onRenderDrawFrame();
	}
}
