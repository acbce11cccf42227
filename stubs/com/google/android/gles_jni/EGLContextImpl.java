package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.standin.GLStandIn;

/**
 * Stand-in for Android's EGL context, whose GL is native: its GL is GLStandIn's GL10, which
 * draws nothing and logs each call. EGL10's constants create it too.
 */
public class EGLContextImpl extends EGLContext {

	private GL gl;

	public EGLContextImpl(long context) {
	}

	@Override
	public synchronized GL getGL() {
		if (gl == null)
			gl = GLStandIn.newGL();
		return gl;
	}
}
