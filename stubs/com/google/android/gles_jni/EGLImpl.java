/*
 * Every implemented call succeeds without checking its display, config, context or surface, where
 * Android's EGL rejects invalid ones with false or EGL_NO_* results and reports why through
 * eglGetError.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.standin.GLStandIn;

/**
 * Stand-in for Android's EGL, the class that EGLContext.getEGL() creates: a GPU is a device these
 * machines lack. It draws nothing. Any display initialises, eglChooseConfig offers one config
 * with just the attributes asked for, contexts give GLStandIn's GL10, and surfaces are plain
 * handles. Each call is logged in GLStandIn. The calls that the project never makes are not
 * stood in for.
 */
public class EGLImpl implements EGL10 {

	private static final class Config extends EGLConfig {
		final int[] attributes;

		Config(int[] attributes) {
			this.attributes = attributes.clone();
		}
	}

	private final EGLDisplay display = new EGLDisplay() {
	};

	public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size,
			int[] num_config) {
		GLStandIn.record("eglChooseConfig", display, attrib_list, configs, config_size, num_config);
		num_config[0] = 1;
		if (configs != null && config_size > 0)
			configs[0] = new Config(attrib_list);
		return true;
	}

	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		GLStandIn.record("eglGetConfigAttrib", display, config, attribute, value);
		int[] attributes = ((Config) config).attributes;
		// Any attribute missing from the request list answers false here, where a real config
		// reports a value for every standard attribute.
		for (int i = 0; i + 1 < attributes.length && attributes[i] != EGL_NONE; i += 2) {
			if (attributes[i] == attribute) {
				value[0] = attributes[i + 1];
				return true;
			}
		}
		return false;
	}

	public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context,
			int[] attrib_list) {
		GLStandIn.record("eglCreateContext", display, config, share_context, attrib_list);
		// share_context is ignored: each context is unrelated, where Android's shares objects with
		// it.
		return new EGLContextImpl(1);
	}

	public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window,
			int[] attrib_list) {
		GLStandIn.record("eglCreateWindowSurface", display, config, native_window, attrib_list);
		return new EGLSurface() {
		};
	}

	public EGLDisplay eglGetDisplay(Object native_display) {
		GLStandIn.record("eglGetDisplay", native_display);
		return display;
	}

	public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
		GLStandIn.record("eglInitialize", display, major_minor);
		// Always reports version 1.0, where Android reports the version of the device's EGL.
		major_minor[0] = 1;
		major_minor[1] = 0;
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
		GLStandIn.record("eglMakeCurrent", display, draw, read, context);
		return true;
	}

	public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
		GLStandIn.record("eglSwapBuffers", display, surface);
		return true;
	}

	public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
		GLStandIn.record("eglDestroySurface", display, surface);
		return true;
	}

	public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
		GLStandIn.record("eglDestroyContext", display, context);
		return true;
	}

	public boolean eglTerminate(EGLDisplay display) {
		GLStandIn.record("eglTerminate", display);
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap,
			int[] attrib_list) {
		throw new UnsupportedOperationException();
	}

	public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
		throw new UnsupportedOperationException();
	}

	public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
		throw new UnsupportedOperationException();
	}

	public String eglQueryString(EGLDisplay display, int name) {
		throw new UnsupportedOperationException();
	}

	public EGLContext eglGetCurrentContext() {
		throw new UnsupportedOperationException();
	}

	public EGLDisplay eglGetCurrentDisplay() {
		throw new UnsupportedOperationException();
	}

	public EGLSurface eglGetCurrentSurface(int readdraw) {
		throw new UnsupportedOperationException();
	}

	public int eglGetError() {
		throw new UnsupportedOperationException();
	}

	public boolean eglReleaseThread() {
		throw new UnsupportedOperationException();
	}

	public boolean eglWaitGL() {
		throw new UnsupportedOperationException();
	}

	public boolean eglWaitNative(int engine, Object bindTarget) {
		throw new UnsupportedOperationException();
	}
}
