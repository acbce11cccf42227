/*
 * Checks single rules apart from the running scene: TellyPiece button and tap handling on an
 * instance built directly, how the engine keeps or ignores stored settings, clamping of the
 * battery digits, which bubbles a touch bursts, random and cloud ranges, spline clamping, and EGL
 * config choice. Most checks drive one object through its public fields and methods. The
 * engine-level checks start a wallpaper through EngineTestBase, and the config chooser is tested
 * against a proxy EGL that reports chosen attribute sizes.
 */
package com.melritro.livewallpaper.alivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.standin.GLStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest extends EngineTestBase {

	private final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

	/**
	 * The base is put at x 240, the middle of the 480-wide screen; at swing 0, a part's position
	 * is the base x plus its spline point.
	 */
	private static TellyPiece telly() {
		SwingPiece base = new SwingPiece(600, 25);
		base.x = 240;
		return new TellyPiece(RuntimeEnvironment.getApplication(), 133, 1f, 230, 8, base);
	}

	private static int[] at(TellyPiece telly, String spline) {
		float[] p = ((Spline2D) ReflectionHelpers.getField(telly, spline)).getPositionAt(0);
		// Truncated to int, because checkButtons takes int coordinates.
		return new int[] { (int) (240 + p[0]), (int) p[1] };
	}

	private static void press(TellyPiece telly, int[] at) {
		telly.checkButtons(MotionEvent.ACTION_DOWN, true, at[0], at[1]);
		telly.checkButtons(MotionEvent.ACTION_UP, true, at[0], at[1]);
	}

	@Test
	public void buttonPressesAndChannelLists() {
		TellyPiece telly = telly();
		int[] red = at(telly, "redButton");
		telly.checkButtons(MotionEvent.ACTION_DOWN, true, red[0], red[1]);
		// The finger drifts 20 px between down and up.
		telly.checkButtons(MotionEvent.ACTION_MOVE, true, red[0] + 20, red[1]);
		telly.checkButtons(MotionEvent.ACTION_UP, true, red[0] + 20, red[1]);
		assertEquals("a press that drifted does not fire", 0, telly.currentChannel);
		press(telly, red);
		assertEquals(1, telly.currentChannel);
		telly.changeChannels(new byte[] { 0, 1, 4 }, (byte) 3);
		assertEquals("an unchanged list keeps the channel", 1, telly.currentChannel);
		// A list of four zeros with 0 leaves channel 8.
		telly.changeChannels(new byte[4], (byte) 0);
		assertEquals(8, telly.currentChannel);
	}

	@Test
	public void screenTapRules() {
		TellyPiece telly = telly();
		int[] screen = at(telly, "tvScreen");
		// Sets the channel list so that a screen tap toggles Wi-Fi, as the assertions below
		// expect.
		telly.changeChannels(new byte[] { 1 }, (byte) 1);
		boolean wifiOn = wifi.isWifiEnabled();
		// With actions off, a tap changes nothing.
		telly.enableActions = false;
		press(telly, screen);
		assertEquals(wifiOn, wifi.isWifiEnabled());
		telly.enableActions = true;

		telly.doubleTap = true;
		telly.doubleTapSpeed = 0;
		press(telly, screen);
		press(telly, screen);
		assertEquals("a slow second tap only arms", wifiOn, wifi.isWifiEnabled());
		// With a wide window, this third tap fires, because the slow second tap armed it.
		telly.doubleTapSpeed = 500000000;
		press(telly, screen);
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		telly.doubleTap = false;

		telly.checkButtons(MotionEvent.ACTION_UP, true, screen[0], screen[1]);
		assertEquals("a release without its press does nothing", !wifiOn, wifi.isWifiEnabled());
		// With smartTap, a lone release does fire.
		telly.smartTap = true;
		telly.checkButtons(MotionEvent.ACTION_UP, true, screen[0], screen[1]);
		assertEquals(wifiOn, wifi.isWifiEnabled());
	}

	@Test
	public void engineSettingsKeepWhatTheyCannotUse() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		SharedPreferences stored = stored();
		// fps "20" gives a kohdekesto of 50, and accSpeed "2" gives SENSOR_DELAY_GAME.
		stored.edit().putString("fps", "20").putString("accSpeed", "2").commit();
		assertEquals(50, thread.kohdekesto);
		assertEquals(SensorManager.SENSOR_DELAY_GAME, (int) ReflectionHelpers.getField(host.engine, "accSpeed"));
		// "0", "9" and "fast" are values the engine does not take, so both fields keep 50 and
		// SENSOR_DELAY_GAME.
		stored.edit().putString("fps", "0").putString("accSpeed", "9").commit();
		stored.edit().putString("fps", "fast").commit();
		assertEquals(50, thread.kohdekesto);
		assertEquals(SensorManager.SENSOR_DELAY_GAME, (int) ReflectionHelpers.getField(host.engine, "accSpeed"));

		// smileOnly turns the telly off, moves it to channel 8 and sets shutup to 30.
		stored.edit().putBoolean("smileOnly", true).commit();
		assertFalse(thread.telly.on);
		assertEquals(8, thread.telly.currentChannel);
		assertEquals(30, thread.telly.shutup);
	}

	@Test
	public void batteryDigitsAreChosenAndClamped() throws Exception {
		GLRenderer renderer = start(false).engine.mRenderer;
		List<Texture> digits = Arrays.asList((Texture[]) ReflectionHelpers.getField(renderer, "nrot"));
		// Each case gives the level, then the digits expected in drawing order: 100 shows three
		// digits, and 1234 is clamped to 999.
		int[][] cases = { { 7, 7 }, { 45, 4, 5 }, { 100, 1, 0, 0 }, { 1234, 9, 9, 9 } };
		for (int[] shown : cases) {
			renderer.batteryLevel = shown[0];
			GLStandIn.reset();
			awaitFrames(2);
			List<String> calls = GLStandIn.calls();
			int frameStart = 0;
			// The scan skips to the first swap, so only one whole frame after it is read.
			while (!calls.get(frameStart).startsWith("eglSwapBuffers"))
				frameStart++;
			List<Integer> drawnDigits = new ArrayList<>();
			// Digit textures are collected in the order their coordinates are bound, up to the
			// next swap.
			for (String call : calls.subList(frameStart + 1, calls.size())) {
				if (call.startsWith("eglSwapBuffers"))
					break;
				for (int d = 0; d < 10; d++)
					if (call.startsWith("glTexCoordPointer") && call.endsWith(coords(digits.get(d))))
						drawnDigits.add(d);
			}
			int[] expected = Arrays.copyOfRange(shown, 1, shown.length);
			assertEquals(shown[0] + "", Arrays.toString(expected), drawnDigits.toString());
		}
	}

	@Test
	public void burstRules() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		SharedPreferences stored = stored();
		// Hidden, so bubble positions set by hand are not moved by the scene.
		host.show(false);
		Thread.sleep(100);
		Bubble[] bubbles = ReflectionHelpers.getField(thread, "bubbles");
		Bubble back = bubbles[0], front = bubbles[1];
		back.x = front.x = 100;
		back.y = front.y = 300;
		back.z = 0.5f;
		front.z = 1f;
		back.kill = front.kill = false;
		// The touch lies between the back centre (100 + 0.5 r) and the front centre (100 + r),
		// close enough to both.
		float[] at = { 100 + Bubble.radius * 0.7f, 300 + Bubble.radius * 0.7f };
		stored.edit().putBoolean("burstableBubbles", false).commit();
		touch(host, MotionEvent.ACTION_DOWN, at);
		assertFalse(back.kill || front.kill);
		stored.edit().putBoolean("burstableBubbles", true).commit();
		touch(host, MotionEvent.ACTION_DOWN, at);
		// Without multiBurst, only the front bubble bursts.
		assertTrue(front.kill && !back.kill);
		front.kill = false;
		stored.edit().putBoolean("multiBurst", true).commit();
		touch(host, MotionEvent.ACTION_DOWN, at);
		// With multiBurst, both bubbles burst.
		assertTrue(front.kill && back.kill);

		float[] eye = tvPart(thread, "eyeRight");
		Bubble near = bubbles[2];
		// The bubble's centre (x + radius × z, with z 1) is put on the right eye.
		near.x = eye[0] - Bubble.radius;
		near.y = eye[1] - Bubble.radius;
		near.z = 1f;
		near.kill = false;
		thread.telly.nextBlink = 100;
		touch(host, MotionEvent.ACTION_DOWN, eye);
		assertTrue(near.kill);
		assertEquals("a pop near the eye makes the TV blink", 6, thread.telly.nextBlink);
	}

	@Test
	public void randomNumbersAndWrappedCloudsStayInRange() throws Exception {
		MainThread thread = start(false).engine.thread;
		for (int i = 0; i < 1000; i++) {
			int n = XORRandom.nextInt(300000000);
			float f = XORRandom.nextFloat();
			assertTrue(n >= 0 && n < 300000000 && f >= 0 && f < 1);
			// The cloud is placed 1000 px past the right or left edge, in turn, so move has to
			// bring it back.
			Cloud cloud = new Cloud(i % 2 == 0 ? Cloud.rightEdge + 1000 : Cloud.leftEdge - 1000, 0, 0, 0);
			cloud.move(thread);
			// After wrapping, y, size and type are drawn again within these ranges.
			assertTrue(cloud.y >= Cloud.top && cloud.y <= Cloud.top + Cloud.bottom);
			assertTrue(cloud.size >= 0.5f && cloud.size <= 1.5f && cloud.type >= 0 && cloud.type < 4);
		}
	}

	@Test
	public void splineCoversTheSwingRange() {
		Spline2D spline = new Spline2D(new float[][] { { 0, 0 }, { 10, 5 }, { 20, 0 } });
		// From -maxSwing to +maxSwing, the spline runs from the first point through the middle to
		// the last; beyond that range it stays clamped at the end points.
		assertEquals(0f, spline.getPositionAt(-MainThread.maxSwing)[0], 0.001f);
		assertEquals(5f, spline.getPositionAt(0)[1], 0.001f);
		assertEquals(20f, spline.getPositionAt(MainThread.maxSwing)[0], 0.001f);
		assertEquals(20f, spline.getPositionAt(2 * MainThread.maxSwing)[0], 0.001f);
		assertEquals(0f, spline.getPositionAt(-2 * MainThread.maxSwing)[0], 0.001f);
	}

	/**
	 * An EGL offering these configs, each given as red, green, blue, alpha, depth, stencil.
	 */
	private static EGL10 egl(EGLConfig[] configs, int[][] sizes) {
		int[] names = { EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
				EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE };
		// A proxy: for eglChooseConfig, it reports the count and, when an array is passed, fills
		// it with the configs; any other call is answered as an attribute query on args[1] for
		// attribute args[2], with the size written into args[3].
		return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("eglChooseConfig")) {
						((int[]) args[4])[0] = configs.length;
						if (args[2] != null)
							System.arraycopy(configs, 0, args[2], 0, configs.length);
						return true;
					}
					int config = Arrays.asList(configs).indexOf(args[1]);
					for (int i = 0; i < names.length; i++)
						if (names[i] == (Integer) args[2])
							((int[]) args[3])[0] = sizes[config][i];
					return true;
				});
	}

	@Test
	public void configChooserPicksTheClosestDeepEnoughConfig() {
		EGLConfig shallow = new EGLConfig() {
		}, rgba8 = new EGLConfig() {
		}, rgb565 = new EGLConfig() {
		};
		// The depths are: shallow 8, rgba8 24, and rgb565 16.
		int[][] sizes = { { 5, 6, 5, 0, 8, 0 }, { 8, 8, 8, 8, 24, 0 }, { 5, 6, 5, 0, 16, 0 } };
		BaseConfigChooser chooser = new BaseConfigChooser.SimpleEGLConfigChooser();
		// With all three offered, rgb565 is picked; without it, rgba8 is picked. When only shallow
		// is offered, or nothing at all, the chooser throws.
		assertSame(rgb565, chooser.chooseConfig(egl(new EGLConfig[] { shallow, rgba8, rgb565 }, sizes), null));
		assertSame(rgba8, chooser.chooseConfig(egl(new EGLConfig[] { shallow, rgba8 }, sizes), null));
		assertThrows(IllegalArgumentException.class,
				() -> chooser.chooseConfig(egl(new EGLConfig[] { shallow }, sizes), null));
		assertThrows(IllegalArgumentException.class, () -> chooser.chooseConfig(egl(new EGLConfig[0], sizes), null));
	}
}
