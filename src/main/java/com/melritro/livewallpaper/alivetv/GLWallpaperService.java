package com.melritro.livewallpaper.alivetv;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES on a GL thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

	/**
	 * Draws the scene. Every call comes from the engine's GL thread.
	 */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	/**
	 * Engine that hands its surface to a GL thread, which draws it with the renderer.
	 */
	public class GLEngine extends Engine {

		private GLThread glThread;

		public void setRenderer(Renderer renderer) {
			glThread = new GLThread(renderer);
			glThread.start();
		}

		/**
		 * From now on a frame is drawn only when requestRender asks for one.
		 */
		public void setRenderMode() {
			glThread.setContinuous(false);
		}

		public void requestRender() {
			glThread.requestRender();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible)
				onResume();
			else
				onPause();
		}

		public void onPause() {
			glThread.setPaused(true);
		}

		public void onResume() {
			glThread.setPaused(false);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			glThread.surfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			glThread.surfaceChanged(width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			glThread.surfaceDestroyed();
		}

		@Override
		public void onDestroy() {
			glThread.requestExitAndWait();
		}
	}

	/**
	 * Owns EGL: a context, and a window surface on the engine's surface while there is one. It
	 * waits until there is something to draw, then calls the renderer.
	 */
	private static final class GLThread extends Thread {

		private final Renderer renderer;
		// All below are guarded by this.
		private SurfaceHolder holder;
		private EGLSurface eglSurface;
		private int width, height;
		private boolean sizeChanged, requested, continuous = true, paused, done;

		GLThread(Renderer renderer) {
			super("GLThread");
			this.renderer = renderer;
		}

		synchronized void setContinuous(boolean continuous) {
			this.continuous = continuous;
			notifyAll();
		}

		synchronized void requestRender() {
			requested = true;
			notifyAll();
		}

		synchronized void setPaused(boolean paused) {
			this.paused = paused;
			notifyAll();
		}

		synchronized void surfaceCreated(SurfaceHolder holder) {
			this.holder = holder;
			notifyAll();
		}

		synchronized void surfaceChanged(int width, int height) {
			this.width = width;
			this.height = height;
			sizeChanged = true;
			notifyAll();
		}

		/**
		 * Returns once the GL thread no longer draws on the surface.
		 */
		synchronized void surfaceDestroyed() {
			holder = null;
			notifyAll();
			while (eglSurface != null && isAlive()) {
				try {
					wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		void requestExitAndWait() {
			synchronized (this) {
				done = true;
				notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
			}
		}

		private boolean canDraw() {
			return holder != null && !paused && width > 0
					&& (eglSurface == null || sizeChanged || requested || continuous);
		}

		@Override
		public void run() {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, new int[2]);
			EGLConfig config = new BaseConfigChooser.SimpleEGLConfigChooser().chooseConfig(egl, display);
			EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
			GL10 gl = (GL10) context.getGL();
			try {
				while (true) {
					boolean created = false, changed;
					int w, h;
					synchronized (this) {
						while (!done && !canDraw()) {
							if (holder == null && eglSurface != null) {
								releaseSurface(egl, display);
								notifyAll();
							}
							wait();
						}
						if (done)
							return;
						if (eglSurface == null) {
							eglSurface = egl.eglCreateWindowSurface(display, config, holder, null);
							egl.eglMakeCurrent(display, eglSurface, eglSurface, context);
							created = true;
						}
						changed = sizeChanged || created;
						w = width;
						h = height;
						sizeChanged = false;
						requested = false;
					}
					if (created)
						renderer.onSurfaceCreated(gl);
					if (changed)
						renderer.onSurfaceChanged(gl, w, h);
					renderer.onDrawFrame(gl);
					egl.eglSwapBuffers(display, eglSurface);
				}
			} catch (InterruptedException e) {
			} finally {
				synchronized (this) {
					if (eglSurface != null)
						releaseSurface(egl, display);
					notifyAll();
				}
				egl.eglDestroyContext(display, context);
				egl.eglTerminate(display);
			}
		}

		private void releaseSurface(EGL10 egl, EGLDisplay display) {
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(display, eglSurface);
			eglSurface = null;
		}
	}
}
