/*
 * Runs the whole wallpaper through WallpaperHost on the 480x854 portrait surface that
 * EngineTestBase starts, and checks each job from outside: drawing, scrolling, resizing, tilt,
 * bubble and TV touches, status broadcasts, and the hide, show and remove cycle. The scene keeps
 * running on its own thread while the tests read MainThread and renderer fields, so anything that
 * depends on later frames is polled with await or awaitFrames rather than asserted at once. GL
 * work is judged only from the logged call strings in GLStandIn, which a test resets when it wants
 * only the frames drawn after some action.
 */
package com.melritro.livewallpaper.alivetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.content.Context.SENSOR_SERVICE;
import static android.content.Context.WIFI_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.List;

import javax.standin.GLStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test for each job of the running wallpaper, started as the host starts it.
 */
public class EngineJobsTest extends EngineTestBase {

	@Test
	public void startsAndAnimatesTheScene() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		// Read before any wait, so a different x later shows that the clouds moved between frames.
		float cloudX = thread.clouds[0].x;
		awaitFrames(3);
		assertEquals(2, GLStandIn.count("glGenTextures"));
		// The viewport covers the whole portrait surface that start gives the engine.
		assertTrue(GLStandIn.calls().contains("glViewport(0, 0, 480, 854)"));
		// sky, clouds, terrain, trees, bubble layers, tower and TV in every frame
		assertTrue(GLStandIn.count("glDrawElements") > 30 * GLStandIn.count("eglSwapBuffers") - 30);
		assertTrue(thread.clouds[0].x != cloudX);
	}

	@Test
	public void scrollingSlidesLayersAtTheirOwnRates() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		float front = thread.terrain[0].x, back = thread.terrain[4].x;
		// An xOffset of 1 with a step of 0.25 asks for the last of five pages, so every layer
		// slides left.
		host.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		await("scroll", () -> thread.terrain[0].x < front - 300);
		float backMoved = back - thread.terrain[4].x;
		// The back layer must move too, by more than 50, while the front layer moves at least 50
		// more than it does.
		assertTrue(backMoved > 50 && front - thread.terrain[0].x > backMoved + 50);
		// The same scroll also stirs the wind and sets the TV swinging.
		assertTrue(thread.wind != 0);
		assertTrue(thread.bigTvBase.swing != 0);
	}

	@Test
	public void previewIgnoresOffsetsAndKeepsSwinging() throws Exception {
		WallpaperHost host = start(true);
		MainThread thread = host.engine.thread;
		// These are the same offsets as in the scroll test, which a preview must leave unused.
		host.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 0, 0);
		awaitFrames(3);
		// The front layer's width, as the test takes it from the third entry of each of the two
		// arrays.
		int layer = array(R.array.putki)[2] + array(R.array.puut)[2];
		// The layer stays centred on the 480-wide screen: with a width of 800, x would be -0.5 ×
		// 320 = -160.
		assertEquals(-0.5f * (layer - 480), thread.terrain[0].x, 1f);
		assertTrue(thread.bigTvBase.velocity != 0);
	}

	@Test
	public void resizeRebuildsOffsetsAndProjection() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		host.resize(854, 480);
		assertTrue(thread.horizontal);
		int layer = array(R.array.putki)[2] + array(R.array.puut)[2];
		// It is re-centred on the new width: -0.5 × (layer - 854).
		assertEquals(-0.5f * (layer - 854), thread.terrain[0].x, 1f);
		// The 480-tall landscape view spans 187 to 667, that is 480 rows centred on 427, which is
		// half of 854.
		await("landscape projection", () -> GLStandIn.calls().contains("glOrthof(0.0, 854.0, 667.0, 187.0, -1.0, 1.0)"));
		assertTrue(GLStandIn.calls().contains("glViewport(0, 0, 854, 480)"));
	}

	@Test
	public void tiltSwingsTheTvUntilItGoesCrazy() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before start, so the engine finds it and registers the thread as its
		// listener.
		shadowOf(sensors).addSensor(accelerometer);
		MainThread thread = start(false).engine.thread;
		assertTrue(shadowOf(sensors).hasListener(thread, accelerometer));
		// Tilts back and forth in time with the swing, as a hand would.
		float[] tilt = { 0 };
		await("crazy TV", () -> {
			// The push changes sign each time the velocity does, and an event goes out only on
			// such a change, not on every poll of await.
			float push = thread.bigTvBase.velocity < 0 ? 20 : -20;
			if (push != tilt[0])
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { tilt[0] = push, 0, 0 }).build());
			return thread.telly.crazy > 0;
		});
		// By then the swing is past a quarter of MainThread.maxSwing.
		assertTrue(Math.abs(thread.bigTvBase.swing) > MainThread.maxSwing / 4);
	}

	@Test
	public void touchBurstsTheFrontBubbleWhichPopsAndRespawns() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		// Hiding pauses the scene, and the sleep lets a frame in flight finish, so bubble
		// positions hold still while they are read.
		host.show(false);
		Thread.sleep(100);
		Bubble[] bubbles = ReflectionHelpers.getField(thread, "bubbles");
		Bubble target = null;
		// Takes the first live bubble well inside the screen, so its touch point lands on the
		// surface.
		for (int i = 0; i < 30 && target == null; i++)
			if (!bubbles[i].kill && bubbles[i].x > 50 && bubbles[i].x < 380 && bubbles[i].y > 50 && bubbles[i].y < 500)
				target = bubbles[i];
		// The bubble's position plus its radius scaled by z is the point the test treats as its
		// centre, both here and in the collide check below.
		float[] at = { target.x + Bubble.radius * target.z, target.y + Bubble.radius * target.z };
		Bubble front = target;
		// The bubble expected to burst is the live one with the largest z whose centre lies within
		// Bubble.touchRange of the touch; this may be the target itself.
		for (int i = 0; i < 30; i++)
			if (!bubbles[i].kill && bubbles[i].z > front.z && MainThread.collide((int) at[0], (int) at[1],
					Bubble.touchRange, bubbles[i].x + Bubble.radius * bubbles[i].z, bubbles[i].y + Bubble.radius * bubbles[i].z))
				front = bubbles[i];
		touch(host, MotionEvent.ACTION_DOWN, at);
		assertTrue(front.kill);
		// The target bursts only when it is the front bubble.
		assertTrue(front == target || !target.kill);
		// Showing again resumes drawing, so the pop gets drawn.
		host.show(true);
		// HavocCircle draws the pop with glDrawArrays, so the first such call marks a drawn pop.
		await("pop drawn", () -> GLStandIn.count("glDrawArrays") > 0);
		List<String> calls = GLStandIn.calls();
		// The last disable of client state 32888 must be followed by an enable, so the frame does
		// not end with it off.
		assertTrue(calls.lastIndexOf("glEnableClientState(32888)") > calls.lastIndexOf("glDisableClientState(32888)"));
		Bubble burst = front;
		// Respawn clears kill and sets the timer back to its full 1000000000.
		await("respawn", () -> !burst.kill && burst.death == 1000000000);
		assertTrue(Math.abs(burst.z - Bubble.minSize) < 0.02f || Math.abs(burst.z - 0.91f) < 0.02f);
	}

	@Test
	public void pupilsTurnTowardTheTouch() throws Exception {
		WallpaperHost host = start(false);
		// The top-left corner.
		touch(host, MotionEvent.ACTION_DOWN, new float[] { 0, 0 });
		// The log is reset after the touch, so pupilOffset reads only frames drawn since then.
		GLStandIn.reset();
		awaitFrames(2);
		float[] pupil = pupilOffset();
		assertTrue(pupil[0] < 0 && pupil[1] < 0);
		// The bottom-right pixel of the 480x854 screen.
		touch(host, MotionEvent.ACTION_MOVE, new float[] { 479, 853 });
		GLStandIn.reset();
		awaitFrames(2);
		pupil = pupilOffset();
		assertTrue(pupil[0] > 0 && pupil[1] > 0);
	}

	/**
	 * The pupil's turn in the last frame: a push, a translate and a draw in a row.
	 */
	private static float[] pupilOffset() {
		List<String> calls = GLStandIn.calls();
		float[] offset = null;
		// The loop keeps the last match, so with two frames logged it reads the later one; if
		// nothing matches, null is returned.
		for (int i = 0; i + 2 < calls.size(); i++) {
			if (calls.get(i).equals("glPushMatrix()") && calls.get(i + 1).startsWith("glTranslatef(")
					&& calls.get(i + 2).startsWith("glDrawElements(")) {
				// 13 is the length of "glTranslatef(", which leaves "x, y, ...)" to split; only x
				// and y are parsed.
				String[] xy = calls.get(i + 1).substring(13).split(", ");
				offset = new float[] { Float.parseFloat(xy[0]), Float.parseFloat(xy[1]) };
			}
		}
		return offset;
	}

	@Test
	public void redAndBlueButtonsStepThroughTheChannels() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		// Red steps up one channel and starts static.
		press(host, tvPart(thread, "redButton"));
		assertEquals(1, thread.telly.currentChannel);
		assertTrue(thread.telly.staticLeft > 0);
		press(host, tvPart(thread, "blueButton"));
		assertEquals(0, thread.telly.currentChannel);
		press(host, tvPart(thread, "blueButton"));
		// Blue on channel 0 wraps to 7, and red on 7 wraps back to 0, so there are eight channels.
		assertEquals(7, thread.telly.currentChannel);
		press(host, tvPart(thread, "redButton"));
		assertEquals(0, thread.telly.currentChannel);
	}

	@Test
	public void screenTapActsOnTheChannel() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(WIFI_SERVICE);
		// The current state is recorded, since the screen tap toggles it.
		boolean wifiOn = wifi.isWifiEnabled();
		press(host, tvPart(thread, "redButton"));
		// On channel 1, a screen tap toggles Wi-Fi and raises shutup above 30.
		press(host, tvPart(thread, "tvScreen"));
		assertEquals(!wifiOn, wifi.isWifiEnabled());
		assertTrue(thread.telly.shutup > 30);

		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is set off first, so a tap on channel 2 has something to turn on.
		shadowOf(bluetooth).setState(BluetoothAdapter.STATE_OFF);
		press(host, tvPart(thread, "redButton"));
		press(host, tvPart(thread, "tvScreen"));
		assertEquals(BluetoothAdapter.STATE_ON, bluetooth.getState());

		press(host, tvPart(thread, "redButton"));
		press(host, tvPart(thread, "tvScreen"));
		// On channel 3, a tap opens the settings screen.
		assertEquals(AliveTVSettings.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A tall screen scales the screen's touch range past what a short holds.
		remove(host);
		RuntimeEnvironment.setQualifiers("+w768dp-h1366dp");
		host = start(false);
		host.resize(768, 1366);
		thread = host.engine.thread;
		press(host, tvPart(thread, "redButton"));
		press(host, tvPart(thread, "tvScreen"));
		// Wi-Fi is back to its first state, so the tap on channel 1 still reached the screen on
		// the tall layout.
		assertEquals(wifiOn, wifi.isWifiEnabled());
	}

	@Test
	public void statusBroadcastsReachTheirChannels() throws Exception {
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		GLRenderer renderer = host.engine.mRenderer;
		Application app = RuntimeEnvironment.getApplication();
		// 45 out of 50 gives the 90 asserted below.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		// Running the main looper delivers the broadcast before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(90, renderer.batteryLevel);
		Texture[] digits = ReflectionHelpers.getField(renderer, "nrot");
		GLStandIn.reset();
		awaitFrames(2);
		// The digit textures 9 and 0 were bound in the new frames.
		assertTrue(drawn(digits[9]) && drawn(digits[0]));

		press(host, tvPart(thread, "redButton"));
		// Zeroed, so the later check shows that the Wi-Fi broadcast raised it.
		thread.telly.shutup = 0;
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, renderer.wifi);
		assertTrue(thread.telly.shutup > 30);
		Texture[] screens = ReflectionHelpers.getField(renderer, "screens");
		GLStandIn.reset();
		awaitFrames(2);
		assertTrue(drawn(screens[1]));

		press(host, tvPart(thread, "redButton"));
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, renderer.bluetooth);
		GLStandIn.reset();
		awaitFrames(2);
		// On channel 2, bluetooth state 1 shows screens[6].
		assertTrue(drawn(screens[6]));
	}

	@Test
	public void hidingPausesShowingResumesAndRemovingStops() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(SENSOR_SERVICE);
		// An accelerometer makes the sensor listener's removal and return visible.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		WallpaperHost host = start(false);
		MainThread thread = host.engine.thread;
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// One frame is drawn first, so drawing was under way before hiding.
		awaitFrames(1);
		host.show(false);
		assertTrue(thread.pause);
		assertFalse(shadowOf(sensors).hasListener(thread));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).isEmpty());
		// The first sleep lets a frame in flight finish; after that, no swaps may be added during
		// the next 200 ms.
		Thread.sleep(150);
		int frames = GLStandIn.count("eglSwapBuffers");
		Thread.sleep(200);
		assertEquals(frames, GLStandIn.count("eglSwapBuffers"));

		host.show(true);
		assertFalse(thread.pause);
		assertTrue(shadowOf(sensors).hasListener(thread));
		// Exactly one receiver, so showing again does not register the battery receiver twice.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
		awaitFrames(2);

		remove(host);
		assertFalse(thread.isAlive());
		// The GL thread has ended, and EGL was terminated once.
		assertEquals(1, GLStandIn.count("eglTerminate"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).isEmpty());
	}
}
