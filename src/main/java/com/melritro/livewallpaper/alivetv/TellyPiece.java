/*
 * Turns touches on a swinging TV figure into channel changes and device toggles. checkButtons is
 * fed a down event and then an up event, and the fields startpoint, pressOK, xStart/yStart and
 * doubleTapStart carry state between the two calls. The red button steps forward through the
 * channel list and the blue button steps back, both wrapping around. A qualifying tap on the
 * screen runs tvAction for the current channel: it toggles Wi-Fi, toggles Bluetooth or opens the
 * settings activity, then sets shutup to 40. changeChannels swaps in a new channel list and
 * restarts at its first entry.
 */
package com.melritro.livewallpaper.alivetv;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;

public final class TellyPiece extends SwingPiece
{
	protected boolean on = true;
	protected boolean smartTap = false;
	/**
	 * Compared against differences of System.nanoTime(), so 500000000 means half a second between
	 * two screen taps.
	 */
	protected int doubleTapSpeed = 500000000;
	protected boolean doubleTap = false;
	protected boolean pressOK = false;
	/**
	 * Which target the press began on: -1 for none, 0 for the screen, 1 for the red button and 2
	 * for the blue button.
	 */
	protected byte startpoint = -1;
	protected byte currentpoint = -1;
	protected boolean smileOnly = false;
	protected short shutup = 0;
	protected double crazy = -0.6d;
	protected double leftEyeCrazyAngle = -(Math.PI / 2);
	protected double rightEyeCrazyAngle = (Math.PI / 2);
	protected boolean eyesFollowTouch = true;
	protected short attention = 0;
	protected int nextBlink;
	protected short poix;
	protected short poiy;
	private long doubleTapStart;
	private int xStart;
	private int yStart;
	private int xCurrent;
	private int yCurrent;
	
	/**
	 * The channel list is walked by channelIndex, and currentChannel always mirrors
	 * channels[channelIndex].
	 */
	private byte[] channels = { 0, 1, 4 };
	private byte channelCount = (byte)channels.length;
	private byte channelIndex = 0;
	protected byte currentChannel = channels[channelIndex];
	
	protected short staticLeft = 0;
	protected byte staticFrame = 0;
	
	protected boolean enableActions = true;
	protected short height;
	
	final Spline2D tvScreen;
	final Spline2D eyeLeft;
	final Spline2D eyeRight;
	private Spline2D redButton;
	private Spline2D blueButton;

	private int touchRange;
	private SwingPiece base;
	private Context context;
	private WifiManager wifi;
	private BluetoothAdapter bt;
	private int tvTouchRange;
	private int buttonTouchRange;
	public TellyPiece(Context context, float swingmove, float scale, float radie, int touchRange, SwingPiece base)
	{
		super(0, swingmove);
		height = (short)radie;
		this.touchRange = touchRange;
		this.base = base;
		this.context = context;
		wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		bt = BluetoothAdapter.getDefaultAdapter();
		// Both ranges are passed to MainThread.collide already squared; with a scale of 1, the
		// screen range is 120*120 = 14400 and the button range is 60*60 = 3600.
		tvTouchRange = (int)(120 * scale * 120 * scale);
		buttonTouchRange = (int)(60 * scale * 60 * scale);
		float[][] spline2d = new float[5][2];
		spline2d[0][0] = -150.57698f * scale; spline2d[0][1] = 604.64716f * scale;
		spline2d[1][0] = -109.43979f * scale; spline2d[1][1] = 489.1912f * scale;
		spline2d[2][0] = 1.699997f * scale; spline2d[2][1] = 422.7999f * scale;
		spline2d[3][0] = 136.46786f * scale; spline2d[3][1] = 444.75504f * scale;
		spline2d[4][0] = 227.65588f * scale; spline2d[4][1] = 554.9507f * scale;
		tvScreen = new Spline2D(spline2d);
		
		spline2d[0][0] = -234.07687f * scale; spline2d[0][1] = 678.77936f * scale;
		spline2d[1][0] = -217.59079f * scale; spline2d[1][1] = 461.42126f * scale;
		spline2d[2][0] = -35.755005f * scale; spline2d[2][1] = 317.6099f * scale;
		spline2d[3][0] = 202.73029f * scale; spline2d[3][1] = 354.8823f * scale;
		spline2d[4][0] = 339.21722f * scale; spline2d[4][1] = 559.628f * scale;
		eyeLeft = new Spline2D(spline2d);
		
		spline2d[0][0] = -259.0816f * scale; spline2d[0][1] = 616.8897f * scale;
		spline2d[1][0] = -180.26465f * scale; spline2d[1][1] = 406.083f * scale;
		spline2d[2][0] = 30.994995f * scale; spline2d[2][1] = 317.6099f * scale;
		spline2d[3][0] = 240.05612f * scale; spline2d[3][1] = 410.2208f * scale;
		spline2d[4][0] = 314.21216f * scale; spline2d[4][1] = 621.51746f * scale;
		eyeRight = new Spline2D(spline2d);
		
		spline2d[0][0] = -228.26518f * scale; spline2d[0][1] = 506.54614f * scale;
		spline2d[1][0] = -71.55354f * scale; spline2d[1][1] = 369.92725f * scale;
		spline2d[2][0] = 121.75998f * scale; spline2d[2][1] = 387.5174f * scale;
		spline2d[3][0] = 232.85461f * scale; spline2d[3][1] = 524.5602f * scale;
		spline2d[4][0] = 215.39389f * scale; spline2d[4][1] = 679.4854f * scale;
		redButton = new Spline2D(spline2d);
		
		spline2d[0][0] = -162.66217f * scale; spline2d[0][1] = 480.0411f * scale;
		spline2d[1][0] = -12.89502f * scale; spline2d[1][1] = 409.49295f * scale;
		spline2d[2][0] = 121.75998f * scale; spline2d[2][1] = 458.2724f * scale;
		spline2d[3][0] = 174.19583f * scale; spline2d[3][1] = 564.12555f * scale;
		spline2d[4][0] = 149.79102f * scale; spline2d[4][1] = 652.98f * scale;
		blueButton = new Spline2D(spline2d);
	}
	
	public final void checkButtons(int event, boolean longpress, int x, int y)
	{
		if(on)
		{
			xCurrent = x;
			yCurrent = y;
			// A press is cancelled once the finger has moved more than touchRange from where it
			// went down, so a drag never counts as a tap.
			if(pressOK)
				if(MainThread.distance(xStart, yStart, xCurrent, yCurrent) > touchRange)
					pressOK = false;
			// Each target's point is read off its curve at the base's current swing, and base.x is
			// added to its x so hit tests follow the moving figure.
			float[] redPoint = redButton.getPositionAt(base.swing);
			float[] bluePoint = blueButton.getPositionAt(base.swing);
			float[] screenPoint = tvScreen.getPositionAt(base.swing);
			if(MainThread.collide(x, y, buttonTouchRange, (base.x + redPoint[0]), redPoint[1]))
			{
				currentpoint = 1;
				if(event == MotionEvent.ACTION_DOWN)
				{
					startpoint = 1;
					xStart = x;
					yStart = y;
					pressOK = true;
				}
				else if(event == MotionEvent.ACTION_UP)
				{
					// The action needs longpress to be true and either smartTap or a press that
					// started on this same button and was not cancelled.
					if(longpress && (smartTap || (startpoint == currentpoint && pressOK)))
					{
						if(channelCount > 0)
						{
							// Wraps forward; with three channels, index 2 goes back to 0.
							if(channelIndex + 1 < channelCount)
								channelIndex = (byte)(channelIndex + 1);
							else
								channelIndex = 0;
							currentChannel = channels[channelIndex];
						}
						staticLeft = (short)(XORRandom.nextInt(15) + 15);
					}
					startpoint = -1;
					currentpoint = -1;
					pressOK = false;
				}
				// Touching a button resets the double-tap timer, so screen taps before and after a
				// button tap never pair up.
				doubleTapStart = 0;
			}
			else if (MainThread.collide(x, y, buttonTouchRange, (base.x + bluePoint[0]), bluePoint[1]))
			{
				currentpoint = 2;
				if(event == MotionEvent.ACTION_DOWN)
				{
					startpoint = 2;
					xStart = x;
					yStart = y;
					pressOK = true;
				}
				else if(event == MotionEvent.ACTION_UP)
				{
					if(longpress && (smartTap || (startpoint == currentpoint && pressOK)))
					{
						if(channelCount > 0)
						{
							// Wraps backward; with three channels, index 0 goes to 2.
							if(channelIndex - 1 >= 0)
								channelIndex = (byte)(channelIndex - 1);
							else
								channelIndex = (byte)(channelCount - 1);
							currentChannel = channels[channelIndex];
						}
						staticLeft = (short)(XORRandom.nextInt(15) + 15);
					}
					startpoint = -1;
					currentpoint = -1;
					pressOK = false;
				}
				doubleTapStart = 0;
			}
			else if (enableActions && MainThread.collide(x, y, tvTouchRange, (base.x + screenPoint[0]), screenPoint[1]))
			{
				currentpoint = 0;
				if(event == MotionEvent.ACTION_DOWN)
				{
					startpoint = 0;
					xStart = x;
					yStart = y;
					pressOK = true;
				}
				else if(event == MotionEvent.ACTION_UP)
				{
					if(longpress && (smartTap || (startpoint == currentpoint && pressOK)))
					{
						// With double-tap off, one qualifying tap is enough to act.
						if(!doubleTap)
						{
							tvAction();
						}
						else
						{
							long doubleTapEnd = System.nanoTime();
							// A second qualifying tap within doubleTapSpeed acts and clears the
							// timer, so a third tap cannot pair with the second. A slower tap
							// becomes the first tap of a new pair.
							if(doubleTapEnd - doubleTapStart <= doubleTapSpeed)
							{
								tvAction();
								doubleTapStart = 0;
							}
							else
								doubleTapStart = doubleTapEnd;
						}
					}
					startpoint = -1;
					currentpoint = -1;
					pressOK = false;
				}
			}
			else
			{
				// A touch outside every target drops any pending press and any half-finished
				// double tap.
				doubleTapStart = 0;
				currentpoint = -1;
				pressOK = false;
			}
		}
	}
	
	// Channel 1 toggles wifi, channel 4 toggles bluetooth, channel 7 opens the settings
	private void tvAction()
	{
		if(currentChannel == 1)
		{
			// In the unknown state the toggle goes by isWifiEnabled. The enabling and disabling
			// states match no branch, so a tap during a transition does nothing.
			if(wifi.getWifiState() == WifiManager.WIFI_STATE_UNKNOWN)
			{
				wifi.setWifiEnabled(!wifi.isWifiEnabled());
				shutup = 40;
			}
			else if(wifi.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
			{
				wifi.setWifiEnabled(true);
				shutup = 40;
			}
			else if(wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
			{
				wifi.setWifiEnabled(false);
				shutup = 40;
			}
		}
		else if(currentChannel == 4 && bt != null)
		{
			if(bt.getState() == BluetoothAdapter.STATE_OFF)
			{
				bt.enable();
				shutup = 40;
			}
			else if(bt.getState() == BluetoothAdapter.STATE_ON)
			{
				bt.disable();
				shutup = 40;
			}
		}
		else if(currentChannel == 7)
		{
		    ComponentName c = new ComponentName(context, AliveTVSettings.class);
		    Intent prefsIntent = new Intent (Intent.ACTION_MAIN);
		    prefsIntent.setComponent(c);
		    // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context
		    // that is not an Activity.
		    prefsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    context.startActivity(prefsIntent);
		    shutup = 40;
		}
	}
	
	public final void changeChannels(byte[] channellist, byte numberofchannels)
	{
		// A list with the same length and the same entries returns early, keeping the current
		// channel and skipping the static burst.
		if(numberofchannels != channelCount)
		{
			// The caller's array is stored as it is, not copied, so later writes to it change the
			// channel list.
			channels = channellist;
			channelCount = numberofchannels;
		}
		else
		{
			boolean different = false;
			for(int i = 0; i < channelCount; i++)
			{
				if(channellist[i] != channels[i])
				{
					different = true;
					break;
				}
			}
			if(different)
			{
				channels = channellist;
				channelCount = numberofchannels;
			}
			else
				return;
		}
		channelIndex = 0;
		if(channelCount > 0)
			currentChannel = channels[channelIndex];
		else
			currentChannel = 8;
		// A real list change gets a longer static burst than a button press, with a base of 30
		// instead of 15.
		staticLeft = (short)(XORRandom.nextInt(15) + 30);
	}
}
