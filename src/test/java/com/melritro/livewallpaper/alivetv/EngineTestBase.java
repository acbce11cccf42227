/*
 * Shared base for the engine tests, run under Robolectric on a 480x854 mdpi portrait
 * configuration. Every host that start creates is recorded and removed after the test, even when
 * the test fails. The GL log is cleared before each test, and the helpers poll for conditions,
 * send touches to the engine, and locate TV parts and drawn textures.
 */
package com.melritro.livewallpaper.alivetv;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.standin.GLStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts wallpapers through the host stand-in and removes them after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h854dp-mdpi")
public abstract class EngineTestBase {

	private final List<WallpaperHost> hosts = new ArrayList<>();

	@Before
	public void resetGL() {
		GLStandIn.reset();
	}

	@After
	public void removeHosts() {
		for (WallpaperHost host : hosts)
			host.remove();
	}

	/**
	 * AliveTV shown on a 480x854 surface.
	 */
	WallpaperHost start(boolean preview) throws Exception {
		WallpaperHost host = new WallpaperHost(preview);
		hosts.add(host);
		// The surface is sized before the engine is shown, so it has a 480x854 surface to draw on
		// from the start.
		host.surface(480, 854);
		host.show(true);
		return host;
	}

	void remove(WallpaperHost host) {
		// Taken off the list first, so @After does not remove it again.
		hosts.remove(host);
		host.remove();
	}

	static SharedPreferences stored() {
		// This is the preference file that AliveTVSettings writes to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("AliveTVSettings", 0);
	}

	static int[] array(int id) {
		return RuntimeEnvironment.getApplication().getResources().getIntArray(id);
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms and fails with the given name after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/**
	 * Waits for frames drawn from now on.
	 */
	static void awaitFrames(int frames) throws InterruptedException {
		// The baseline is taken first, so only swaps after this call count.
		int start = GLStandIn.count("eglSwapBuffers");
		await(frames + " frames", () -> GLStandIn.count("eglSwapBuffers") >= start + frames);
	}

	static void touch(WallpaperHost host, int action, float[] at) {
		// MotionEvent.obtain takes the down time, event time, action, x, y and meta state; both
		// times are 0.
		MotionEvent event = MotionEvent.obtain(0, 0, action, at[0], at[1], 0);
		host.engine.onTouchEvent(event);
		event.recycle();
	}

	static void press(WallpaperHost host, float[] at) {
		touch(host, MotionEvent.ACTION_DOWN, at);
		touch(host, MotionEvent.ACTION_UP, at);
	}

	/**
	 * Where a part of the TV, given by its spline field in TellyPiece, is on a portrait screen now.
	 */
	static float[] tvPart(MainThread thread, String spline) {
		// The spline's x is relative to the swinging base, so the base's x is added; y is used as
		// given.
		float[] p = ((Spline2D) ReflectionHelpers.getField(thread.telly, spline)).getPositionAt(thread.bigTvBase.swing);
		return new float[] { thread.bigTvBase.x + p[0], p[1] };
	}

	/**
	 * How the GL log names a texture's coordinates.
	 */
	static String coords(Texture texture) {
		// A texture's coordinates are named by the identity hash of its texCoords buffer, in hex,
		// with "@" before it and ")" after, which is how its glTexCoordPointer entry ends.
		return "@" + Integer.toHexString(System.identityHashCode(texture.texCoords)) + ")";
	}

	static boolean drawn(Texture texture) {
		String name = coords(texture);
		// True if the coordinates were bound by any call since the last reset.
		return GLStandIn.calls().stream().anyMatch(call -> call.startsWith("glTexCoordPointer") && call.endsWith(name));
	}
}
