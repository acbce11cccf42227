/*
 * Runs the wallpaper as a GL engine: each engine builds one MainThread sized to the default
 * display, one GLRenderer given that thread, and starts the thread at once. Battery, Wi-Fi and
 * Bluetooth broadcasts write status fields into the renderer and set the telly's shutup value when
 * the matching channel is showing. Settings from one shared preferences file are pushed into the
 * thread and telly on start and on every change. Visibility flips the thread's pause flag and
 * registers or drops the accelerometer listener and the status receiver, and onDestroy tears
 * everything down.
 */
package com.melritro.livewallpaper.alivetv;

import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.List;

/**
 * Live wallpaper service rendering the Alive TV scene with OpenGL.
 */
public class AliveTV extends GLWallpaperService {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new MyEngine();
	}

	/**
	 * The boolean settings fields keep their last value and serve as defaults when a key is
	 * missing from the preferences.
	 */
	final class MyEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener {

		protected MainThread thread;
		protected GLRenderer mRenderer;
		private SensorManager sensorManager;
		private Sensor accSensor;
		private boolean supported = false;
		private Context mcontext = getApplicationContext();
		private SharedPreferences mPrefs;
		private boolean accSwing = true;
		private int accSpeed = SensorManager.SENSOR_DELAY_UI;
		private boolean swing = true;
		private boolean burstableBubbles = true;
		private boolean multiBurst = false;

		public MyEngine() {
			super();
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// Only the first accelerometer in the list is used; with none, supported stays false
			// and the sensor is never registered.
			List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				accSensor = sensors.get(0);
				supported = true;
			} else
				supported = false;
			// The filter and receiver are built here but registered only when the wallpaper
			// becomes visible.
			statusFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			statusFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			statusFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			// Watch for battery & connectivity changes
			statusReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
						if (mRenderer != null) {
							// Level and scale are divided as floats before rounding, e.g. level 45
							// with scale 50 gives 90.
							float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
							float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
							mRenderer.batteryLevel = Math.round(level / scale * 100);
						}
					} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
						if (mRenderer != null) {
							int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
									WifiManager.WIFI_STATE_DISABLED);
							// Wi-Fi maps to 2 when enabled, 0 when disabled and 1 for any state in
							// between; only the two settled states set shutup, and only while
							// channel 1 is showing.
							if (state == WifiManager.WIFI_STATE_ENABLED) {
								mRenderer.wifi = 2;
								if (thread.telly.currentChannel == 1) {
									thread.telly.shutup = 40;
								}
							} else if (state == WifiManager.WIFI_STATE_DISABLED) {
								mRenderer.wifi = 0;
								if (thread.telly.currentChannel == 1) {
									thread.telly.shutup = 40;
								}
							} else
								mRenderer.wifi = 1;
						}
					} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
						if (mRenderer != null) {
							int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
									BluetoothAdapter.STATE_OFF);
							// Same scheme for bluetooth. Channel 4 is the one the
							// bluetoothChannel setting adds.
							if (state == BluetoothAdapter.STATE_ON) {
								mRenderer.bluetooth = 2;
								if (thread.telly.currentChannel == 4) {
									thread.telly.shutup = 30;
								}
							} else if (state == BluetoothAdapter.STATE_OFF) {
								mRenderer.bluetooth = 0;
								if (thread.telly.currentChannel == 4) {
									thread.telly.shutup = 30;
								}
							} else
								mRenderer.bluetooth = 1;
						}
					}
				}
			};

			// get app screen size
			WindowManager mWindowManager = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
			Display display = mWindowManager.getDefaultDisplay();

			// The renderer takes the thread in its constructor, so the thread must exist first; it
			// is started only after the renderer has been set.
			if (thread == null) {
				thread = new MainThread(this, mcontext, display.getWidth(), display.getHeight());
				thread.run = true;
			}
			mRenderer = new GLRenderer(thread, mcontext, display.getWidth(), display.getHeight());
			setRenderer(mRenderer);
			setRenderMode();
			System.gc();
			thread.start();

			mPrefs = getSharedPreferences("AliveTVSettings", Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);
			setTouchEventsEnabled(true);

			// Passing a null key applies every stored setting once, because the handler reads all
			// keys whichever one changed.
			onSharedPreferenceChanged(mPrefs, null);
		}

		public void onDestroy() {
			super.onDestroy();

			// The texture manager is killed before the renderer's references are dropped, and the
			// sensor listener is removed before the thread is killed; any exception from kill is
			// ignored.
			if (mRenderer != null) {
				if (mRenderer.textureManager != null) {
					mRenderer.textureManager.kill();
				}
				mRenderer.textureManager = null;
				mRenderer.peli = null;
				mRenderer.res = null;
			}
			mRenderer = null;

			if (thread != null) {
				if (sensorManager != null)
					sensorManager.unregisterListener(thread);

				try {
					thread.kill();
				} catch (Exception e) {
				}
			}
			thread = null;
			mcontext = null;

			// Unregistering throws IllegalArgumentException when the receiver is not registered,
			// for example when the wallpaper was already hidden, so that case is ignored.
			try {
				unregisterReceiver(statusReceiver);
			} catch (IllegalArgumentException e) {
			}

			mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			mPrefs = null;

			System.gc();
		}

		@Override
		public void onPause() {
			super.onPause();
			if (sensorManager != null)
				sensorManager.unregisterListener(thread);
			System.gc();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				// Clearing pause and interrupting the thread ends any sleep or wait it is in; the
				// sensor is registered only if it exists and both swing settings are on.
				thread.pause = false;
				thread.interrupt();
				if (supported && accSwing && swing && sensorManager != null)
					sensorManager.registerListener(thread, accSensor, accSpeed);
				registerReceiver(statusReceiver, statusFilter);
			} else {
				thread.pause = true;
				if (sensorManager != null)
					sensorManager.unregisterListener(thread);
				try {
					unregisterReceiver(statusReceiver);
				} catch (IllegalArgumentException e) {
				}
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {

			// Only taps that arrive as wallpaper commands are handled, and only when smartTap is
			// on; in horizontal mode, y is shifted by the thread's ero value before the button
			// check.
			if (action.equals(WallpaperManager.COMMAND_TAP)) {
				if (thread.telly.smartTap) {
					if (!thread.horizontal)
						thread.telly.checkButtons(MotionEvent.ACTION_UP, true, x, y);
					else
						thread.telly.checkButtons(MotionEvent.ACTION_UP, true, x, thread.ero + y);
				}
			}
			return null;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (thread != null) {
				// After handing the event to the thread, the caller blocks on the thread's monitor
				// for at most 250 ms. It returns sooner only if something notifies on that object
				// or the wait is interrupted.
				thread.doTouchEvent(event);

				synchronized (thread) {
					try {
						// Wait a max of 1/4 second for the thread to act
						thread.wait(250);
					} catch (InterruptedException ex) {
					}
				}
			}
		}

		private final BroadcastReceiver statusReceiver;
		private final IntentFilter statusFilter;

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			if (thread != null)
				thread.onOffsetsChanged(xOffset);
		}

		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			if (thread != null)
				thread.onSurfaceChanged(width, height);
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (thread != null) {
				
				// Refresh rate
				String value = sharedPreferences.getString("fps", "18");
				try {
					int x = Integer.parseInt(value);
					// The fps string becomes a frame time in ms, e.g. "18" gives 1000/18 = 55. A
					// zero or non-numeric value throws, and the exception is ignored, which keeps
					// the previous frame time.
					thread.kohdekesto = (short) (1000 / x);
				} catch (Exception e) {
				}

				// Swipe smoothness
				thread.swipeSmoothness = Float.parseFloat(sharedPreferences.getString("swipe", "0.4"));

				thread.telly.eyesFollowTouch = sharedPreferences.getBoolean("eyesFollowTouch", true);
					
				// Number of clouds
				value = sharedPreferences.getString("cloudAmount", "30");
				try {
					int x = Integer.parseInt(value);
					// A count that fails to parse leaves the previous count in place.
					thread.cloudAmount = (short) x;
				} catch (Exception e) {
				}

				// Number of bubbles
				value = sharedPreferences.getString("bubbleAmount", "30");
				try {
					int x = Integer.parseInt(value);
					thread.setBubbleAmount((short) x);
				} catch (Exception e) {
				}

				// Whether or not bubbles can be burst with tapping
				burstableBubbles = sharedPreferences.getBoolean("burstableBubbles", burstableBubbles);
				thread.burstableBubbles = burstableBubbles;
				
				multiBurst = sharedPreferences.getBoolean("multiBurst", multiBurst);
				thread.multiBurst = multiBurst;
				
				// Swing
				swing = sharedPreferences.getBoolean("swing", swing);
				thread.setSwing(swing);

				accSwing = sharedPreferences.getBoolean("accSensor", accSwing);
				value = sharedPreferences.getString("accSpeed", "0");
				try {
					int x = Integer.parseInt(value);
					// Values 0 to 3 pick a sensor delay constant; any other number leaves accSpeed
					// unchanged.
					switch (x) {
					case 0:
						accSpeed = SensorManager.SENSOR_DELAY_UI;
						break;
					case 1:
						accSpeed = SensorManager.SENSOR_DELAY_NORMAL;
						break;
					case 2:
						accSpeed = SensorManager.SENSOR_DELAY_GAME;
						break;
					case 3:
						accSpeed = SensorManager.SENSOR_DELAY_FASTEST;
						break;
					}

				} catch (Exception e) {
				}
				// Unregister first so a changed rate takes effect. The sensor runs only if it
				// exists, both swing settings are on and the wallpaper is shown.
				if (supported && accSwing && swing && sensorManager != null && isVisible()) {
					sensorManager.unregisterListener(thread);
					sensorManager.registerListener(thread, accSensor, accSpeed);
				} else if (sensorManager != null)
					sensorManager.unregisterListener(thread);

				thread.telly.enableActions = sharedPreferences.getBoolean("enableActions", true);

				
				// --------------------------------------------- START OF TV
				// SETTINGS -----------------------------------------------
				
				byte[] tempChannels = new byte[4];
				byte numCha = 0;

				thread.telly.on = sharedPreferences.getBoolean("tvOn", true);
				if (thread.telly.on) {
					if (sharedPreferences.getBoolean("batteryChannel", true)) {
						tempChannels[numCha] = 0;
						numCha++;
					}
					if (sharedPreferences.getBoolean("wifiChannel", true)) {
						tempChannels[numCha] = 1;
						numCha++;
					}
					if (sharedPreferences.getBoolean("bluetoothChannel", true)) {
						tempChannels[numCha] = 4;
						numCha++;
					}
					if (sharedPreferences.getBoolean("testChannel", true)) {
						tempChannels[numCha] = 7;
						numCha++;
					}
				}
				thread.telly.changeChannels(tempChannels, numCha);

				thread.telly.smileOnly = sharedPreferences.getBoolean("smileOnly", false);
				// Smile-only overrides the channel setup by turning the TV off and passing a zero
				// count; in every other case shutup is reset to 0.
				if (thread.telly.smileOnly) {
					thread.telly.shutup = 30;
					thread.telly.on = false;
					thread.telly.changeChannels(tempChannels, (byte) 0);
				}
				else
					thread.telly.shutup = 0;
				thread.telly.smartTap = sharedPreferences.getBoolean("smartTap", false);
				thread.telly.doubleTap = sharedPreferences.getBoolean("doubletap", false);
				value = sharedPreferences.getString("doubletapSpeed", "500");
				try {
					int x = Integer.parseInt(value);
					// The tap window is multiplied by one million, e.g. the default 500 becomes
					// 500000000.
					thread.telly.doubleTapSpeed = x * 1000000;
				} catch (Exception e) {
				}
				// --------------------------------------------- END OF TV
				// SETTINGS -----------------------------------------------

			}
		}
	}
}
