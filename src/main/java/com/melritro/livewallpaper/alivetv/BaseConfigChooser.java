/*
 * Picks an EGL configuration in two steps: the base class asks EGL for every config matching a
 * fixed attribute list, then passes that array to a subclass, which selects one. The
 * component-size chooser keeps configs that meet a minimum depth and stencil size and takes the
 * one whose red, green, blue and alpha sizes are closest to its targets. The simple chooser only
 * changes the color targets to 5, 6 and 5 bits.
 */
package com.melritro.livewallpaper.alivetv;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGLConfigChooser is an interface to choose an EGLConfig configuration from an
 * EGL. BaseConfigChooser is a base class for custom configuration chooser.
 */
abstract class BaseConfigChooser implements EGLConfigChooser {
	public BaseConfigChooser(int[] configSpec) {
		mConfigSpec = configSpec;
	}

	public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] num_config = new int[1];
		// The first call passes no array and only fills num_config with the number of matches,
		// which then sizes the array for the second call.
		egl.eglChooseConfig(display, mConfigSpec, null, 0, num_config);

		int numConfigs = num_config[0];

		// Both failure cases throw instead of returning null, so a caller gets either a config or
		// an exception.
		if (numConfigs <= 0) {
			throw new IllegalArgumentException(
					"No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		egl.eglChooseConfig(display, mConfigSpec, configs, numConfigs,
				num_config);
		EGLConfig config = chooseConfig(egl, display, configs);

		if (config == null) {
			throw new IllegalArgumentException(
					"No config chosen");
		}

		return config;
	}

	abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
			EGLConfig[] configs);

	private int[] mConfigSpec;

	public static class ComponentSizeChooser extends BaseConfigChooser {
		public ComponentSizeChooser() {
			// EGL treats these sizes as minimums: at least 4 bits per color and a 16-bit depth
			// buffer, while zero alpha and stencil set no minimum.
			super(new int[] { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4,
					EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_ALPHA_SIZE, 0,
					EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0,
					EGL10.EGL_NONE });
		}

		@Override
		public final EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			EGLConfig closestConfig = null;
			int closestDistance = 1000;
			for (EGLConfig config : configs) {
				int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
				if ((d >= mDepthSize) && (s >= mStencilSize)) {
					int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE,
							0);
					int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE,
							0);
					int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE,
							0);
					int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE,
							0);
					// The distance is the sum of absolute bit differences, e.g. an 8-8-8-8 config
					// against 5-6-5-0 scores 3+2+3+8 = 16. Because the test is strictly less-than,
					// the first of several equal scores wins, and null is returned when no config
					// passes the depth and stencil check.
					int distance = Math.abs(r - mRedSize)
							+ Math.abs(g - mGreenSize)
							+ Math.abs(b - mBlueSize)
							+ Math.abs(a - mAlphaSize);
					if (distance < closestDistance) {
						closestDistance = distance;
						closestConfig = config;
					}
				}
			}
			return closestConfig;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {

			// The value is read into a single shared one-element array, and the default is
			// returned when EGL reports failure.
			if (egl
					.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		private final int[] mValue = new int[1];
		// Subclasses can adjust these values:
		protected int mRedSize = 4;
		protected int mGreenSize = 4;
		protected int mBlueSize = 4;
		private int mAlphaSize = 0;
		private int mDepthSize = 16;
		private int mStencilSize = 0;
	}

	public static final class SimpleEGLConfigChooser extends
			BaseConfigChooser.ComponentSizeChooser {
		public SimpleEGLConfigChooser() {
			super();
			mRedSize = 5;
			mGreenSize = 6;
			mBlueSize = 5;
		}
	}
}
