/*
 * Runs the wallpaper's animation loop on its own thread. Each pass times itself, eases the scroll
 * offset, shifts the terrain layers in parallax and swings the TV as a damped pendulum pushed by
 * swipes and tilt. It then updates the TV's crazy, blink and gaze state, moves clouds and bubbles,
 * sorts the bubbles into three depth layers and requests a render. Offset, surface, sensor and
 * touch callbacks write fields that the next pass reads. Pause and kill rely on interrupting the
 * sleeping loop.
 */
package com.melritro.livewallpaper.alivetv;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

final class MainThread extends Thread implements SensorEventListener
{
	private static final byte CLOUD_TYPES = 4;
	
	// Konstantteja
	private static final double threesixty = Math.toRadians(360); 
	public static final double maxSwing = Math.toRadians(16); // suurin TVn heilahduskulma
	/**
	 * A quarter of maxSwing, 4 degrees; swinging beyond it raises telly.crazy every pass.
	 */
	private static final double crazyLimit = maxSwing * 0.25; // heilahduskulma, jonka ylittyessa TV alkaa sekoilla
	
	// TV
	final SwingPiece bigTvBase;
	final TellyPiece telly;
	
	private AliveTV.MyEngine panel;
	private Resources res;
	private short leveys, korkeus;
	/**
	 * Half the difference between the two surface sides, added to touch Y in landscape; for
	 * example, 1080 and 1920 give 420.
	 */
	final short ero;
	/**
	 * The larger surface side divided by 854; for example, 1708 pixels gives 2.
	 */
	final float scale;
	private float tvX;
	private boolean isPreview = false;
	private int scalehelperx;
	
	boolean run = true, pause = false;
	private short viive = 20;
	private long kesto = 15;
	/**
	 * Target pass length in milliseconds; run sleeps for whatever part of it the pass did not use.
	 */
	short kohdekesto = 50;
	private long lastLoopTime, startTime;
	
	// Kosketus
	private boolean pressed = false;
	short touchX, touchY;
	boolean burstableBubbles = true, multiBurst = false;
	
	Bubble interesting; // kupla, jota TV katselee
	private Bubble best; // kosketuksen osuma-alueella lahimpana edessa oleva kupla
	
	// Optiot
	final MTRandom random = new MTRandom();
	boolean horizontal = false;
	float swipeSmoothness = 0.4f;
	long changeInterval = 400000000;
	private int changeMax = 300000000;
	short cloudAmount = 20;
	private short bubbleAmount = 30;

	// Objektit
	StaticPiece[] putket = new StaticPiece[4], puut = new StaticPiece[4];
	
	float baseOffset;
	float zOffset;
	
	/**
	 * new_offX is the target offset in 0..1, cur_offX is the eased value actually drawn, and
	 * diff_buffer is this pass's easing step.
	 */
	private float new_offX = 0.5f, cur_offX, diff_offX, diff_buffer;
	/**
	 * Per layer: the scaled width, and in layer_off that width minus the screen width, which is
	 * how far the layer scrolls.
	 */
	private int[] layer_width = new int[5],
			layer_off = new int[5];
	
	final StaticPiece[] terrain = new StaticPiece[5];
	final Cloud[] clouds = new Cloud[100];
	private Bubble[] bubbles = new Bubble[100];
	
	// Kuplat jaettuna kolmeen kerrokseen z-arvon mukaan
	Bubble[] layerBubbles0 = new Bubble[100], layerBubbles1 = new Bubble[100], layerBubbles2 = new Bubble[100];
	private float[] bubbleLayerDivider = { 0.9f, 0.8f };
	byte[] layerBubbleAmount = new byte[3];

	/**
	 * dt1 scales the swipe and tilt push, dt2 scales the gravity term and the angle step, and damp
	 * sets the velocity loss.
	 */
	private float g = 9.1f, dt1 = 0.05f, dt2 = 0.40f, damp = 0.015f;
	private boolean swing = true;
	float[] tvPositionTemp;
	
	// WIND
	float wind;
	/**
	 * delta is the pass time in units of 19 ms, so a 19 ms pass gives 1.0.
	 */
	double delta, deltaActual;
	/**
	 * run pushes the swing by new minus old tilt, so only changes in tilt move the TV.
	 */
	private float new_tiltX, old_tiltX;
	private double crazyStep;
	
	/**
	 * Luo paivityssaikeen ja alustaa nakyman palat naytön koon mukaan.
	 * 
	 * @param panel
	 *            <p>Moottori, jolle ruudun paivitys pyydetaan</p>
	 * @param context
	 *            <p>Context, josta taas kaivetaan sovelluksen resurssit</p>
	 */
	public MainThread(AliveTV.MyEngine panel, Context context, int dstHeight, int dstWidth)
	{
		this.panel = panel;
		res = context.getResources();
		
		this.leveys = (short) dstHeight;
		this.korkeus = (short) dstWidth;
		short pixlensVertical;
		
		// Fix the orientation.
		if(korkeus > leveys)
		{
			this.scalehelperx = (short) dstHeight;
			pixlensVertical = (short) dstWidth;
			horizontal = false;
		}
		else
		{
			this.scalehelperx = (short) dstWidth;
			pixlensVertical = (short) dstHeight;
			horizontal = true;
		}
		
		ero = (short) (Math.abs(leveys - korkeus) * 0.5f);
		
		scale = pixlensVertical / 854f;
		layer_width[0] = res.getIntArray(R.array.putki)[2];
		layer_width[0] += res.getIntArray(R.array.puut)[2];
		layer_width[0] *= scale;
		// Provisional: onSurfaceChanged recomputes all five offsets as layer_width minus the new
		// width.
		layer_off[0] = layer_width[0] - dstHeight;
		
		layer_width[1] = (int) (1200 * scale);
		layer_off[1] = layer_width[0] - dstHeight;
		layer_width[2] = (int) (res.getIntArray(R.array.mountain_bg)[2] * scale);
		layer_off[2] = layer_width[1] - dstHeight;
		layer_width[3] = (int) (res.getIntArray(R.array.mountain_fg)[2] * scale);
		layer_off[3] = layer_width[2] - dstHeight;
		layer_width[4] = (int) (res.getIntArray(R.array.mountain_bbg)[2] * scale);
		layer_off[4] = layer_width[3] - dstHeight;
		
		int[] cloudres = res.getIntArray(R.array.cloud1);
		
		Cloud.leftEdge = (short) -(int) ( (cloudres[2] * 1.5f) * scale );
		Cloud.rightEdge = (short) (854 * scale);
		Cloud.maxSpeed = scalehelperx * 0.0013F;
		Cloud.minSpeed = scalehelperx * 0.0006F;
		Cloud.top = (short) (pixlensVertical * 0.02F);
		Cloud.bottom = (short) (pixlensVertical * 0.40F);
		
		// Sets Bubble.minSize among other statics, so it must run before the bubble loop below.
		Bubble.calculateConstants(scale, res.getIntArray(R.array.puu)[3] * scale, scalehelperx, pixlensVertical);
		
		putket[0] = new StaticPiece(105 * scale, 508 * scale);
		putket[1] = new StaticPiece(785 * scale, 520 * scale);
		putket[2] = new StaticPiece(249 * scale, 571 * scale);
		putket[3] = new StaticPiece(1190 * scale, 572 * scale);
		puut[0] = new StaticPiece(-8 * scale, 439 * scale);
		puut[1] = new StaticPiece(269 * scale, 470 * scale);
		puut[2] = new StaticPiece(705 * scale, 436 * scale);
		puut[3] = new StaticPiece(888 * scale, 460 * scale);
		
		// luodaan staattiset.
		terrain[0] = new StaticPiece(0, 596 * scale);
		terrain[1] = new StaticPiece(0, 631 * scale);
		terrain[2] = new StaticPiece(0, 510 * scale);
		terrain[3] = new StaticPiece(0, 454 * scale);
		terrain[4] = new StaticPiece(0, 362 * scale);

		int[] t = res.getIntArray(R.array.tvbutton);

		bigTvBase = new SwingPiece(pixlensVertical * 0.73f, t[2] * 0.5f * scale);
		tvX = layer_width[1] * 0.5f - t[2] * 0.5f * scale;
		int[] s = res.getIntArray(R.array.silmabg);
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		telly = new TellyPiece(context, s[2] * 0.5f * scale, scale, s[3]* scale, touchSlop, bigTvBase);
		
		float tempX, tempY, tempSpeed;
		// All 100 clouds and bubbles exist from the start; cloudAmount and bubbleAmount only bound
		// how many each pass moves.
		for(int i = 0; i < 100; i++)
		{
			tempX = (XORRandom.nextInt(Cloud.rightEdge - Cloud.leftEdge)) + Cloud.leftEdge;
			tempY = XORRandom.nextInt(Cloud.bottom) + Cloud.top;
			tempSpeed = random.nextFloat() * Cloud.maxSpeed + Cloud.minSpeed;
			
			clouds[i] = new Cloud(
				tempX, 
				tempY, 
				tempSpeed,
				XORRandom.nextInt(CLOUD_TYPES));
		}
	
		for(int i = 0; i < 100; i++)
		{
			tempX = XORRandom.nextInt(layer_width[0]);
			tempY = XORRandom.nextInt(korkeus);
			
			bubbles[i] = new Bubble(
				tempX, tempY,
				Bubble.minSize +
				random.nextFloat() * 0.8F);
		}
		
	}

	/**
	 * Pysayttaa saikeen, odottaa sen loppumista ja vapauttaa viittaukset.
	 */
	public final void kill() throws InterruptedException
	{
		// Clearing pause lets the interrupt end the pause loop, and join waits for run to return.
		run = false;
		pause = false;
		this.interrupt();

		this.join();

		panel = null;
		res = null;
	}

	@Override
	public final void run()
	{
		lastLoopTime = System.nanoTime();
		startTime = lastLoopTime;

		while (run)
		{	
			deltaActual = System.nanoTime() - lastLoopTime;
			delta = deltaActual / 19000000D;
			
			lastLoopTime = System.nanoTime();	
			// Counts down in nanoseconds; when it reaches zero it allows a new gaze target and is
			// redrawn at the end of the pass.
			changeInterval -= deltaActual;
					
			synchronized (this) {
				notify();
			}
			
			Thread.yield();
			
			// WIND
			wind *= 1 - (delta * 0.015f);
			
			// sliding
			diff_offX = new_offX - cur_offX;
			// Example: with target 1, current 0 and smoothness 0.4, diff_buffer is -0.4, so at
			// delta 1 cur_offX rises by 0.394.
			diff_buffer = -diff_offX * swipeSmoothness;	
			cur_offX -=  diff_buffer * (1 - delta * 0.015f);
			wind += diff_buffer * 2;
			
			// Edgecorrections
			if (cur_offX > 1) {
				cur_offX = 1;
			} else if (cur_offX < 0)
				cur_offX = 0;
			
			for (int i = 0; i < 5; ++i)
			{
				// Each layer moves left by the offset times its own overhang; layer 1 also sits 99
				// scaled units to the right.
				if(i == 1) terrain[i].x = 99 * scale - cur_offX * layer_off[i];
				else terrain[i].x = -cur_offX * layer_off[i];
			}
			bigTvBase.x = tvX - cur_offX * layer_off[1];
				
			// TVn heilahtelu: swipe ja kallistus antavat vauhtia
			if(swing)
			{
				// Damped pendulum: pushed by the scroll step and the tilt change, pulled back by
				// -0.02275*sin(angle), and slowed by damp*delta.
				bigTvBase.velocity += ( diff_buffer * 0.5f + (new_tiltX - old_tiltX) * 1.4f) * (dt1 * delta);
				bigTvBase.accSwing = (float) (-0.02275f * Math.sin(bigTvBase.swing));
				bigTvBase.velocity += bigTvBase.accSwing * (dt2 * delta);
				bigTvBase.velocity *= 1 - damp * delta;
				
				bigTvBase.swing += bigTvBase.velocity * (dt2 * delta);
				// Only the angle is clamped to ±maxSwing; the velocity keeps its value.
				if(bigTvBase.swing > maxSwing) bigTvBase.swing = maxSwing;
				else if(bigTvBase.swing < -maxSwing) bigTvBase.swing = -maxSwing;
			
				// kova heilahdus sekoittaa TVn
				if( bigTvBase.swing > crazyLimit || bigTvBase.swing < -crazyLimit)
				{
					// Beyond crazyLimit the static is re-randomized and crazy grows with the angle
					// and time, capped at 1.
					telly.staticLeft = (short) XORRandom.nextInt(15);
					telly.crazy += Math.abs(bigTvBase.swing) * delta * 0.065;
					if(telly.crazy > 1) telly.crazy = 1; 
				}
			}
			
			old_tiltX = new_tiltX;
			
			// sekoilun lasku ja silmien pyoritys
			if(telly.crazy > -0.4)
			{
				// crazy decays until it reaches -0.4; eye spinning resumes only after swinging
				// raises it back above zero.
				telly.crazy -= delta * 0.0036;	
				
				if(telly.crazy > 0)
				{
					// The eyes spin in opposite directions by 0.35*(0.2+crazy*0.5) radians per
					// delta unit; crazy 1 gives 0.245.
					crazyStep = 0.35 * (0.2 + telly.crazy * 0.5) * delta;
					telly.leftEyeCrazyAngle -= crazyStep;
					telly.rightEyeCrazyAngle += crazyStep;
					// Wrapping keeps the left angle within 0..2π and the right angle within
					// -2π..0.
					if(telly.leftEyeCrazyAngle < 0) telly.leftEyeCrazyAngle += threesixty;
					if(telly.rightEyeCrazyAngle > 0 ) telly.rightEyeCrazyAngle -= threesixty;
					telly.staticLeft = (short) (telly.crazy * XORRandom.nextInt(15));
					if(telly.crazy < 0.25 ) telly.nextBlink = 6;
				}
			}
			
			if(telly.staticLeft > 0) telly.staticLeft -= delta;

			if(telly.shutup > 0 && !telly.smileOnly) telly.shutup -= delta;
			telly.nextBlink -= delta;
			if(telly.nextBlink < 0)telly.nextBlink = (short) XORRandom.nextInt(300);
			
			if(telly.attention > 0) telly.attention -= delta;
			
			// This is the same lock doTouchEvent holds while clearing interesting.
			synchronized(random){
				if(telly.attention > 0)
				{
					if(interesting != null  && interesting.z > bubbleLayerDivider[1] && !pressed) {
						// The gaze follows only bubbles in the two front layers (z above 0.8), and
						// not while a finger is down.
						telly.poix = (short) (interesting.x + Bubble.radius);
						telly.poiy = (short) (interesting.y + Bubble.radius);
					}
				}
				else
				{
					interesting = null;
				}
			}
				
			// Etsitaan satunnainen lahella oleva kupla katseltavaksi
			if(changeInterval <= 0 && !pressed && interesting == null)
			{				
				int i = XORRandom.nextInt(bubbleAmount);
				float[] p = telly.eyeRight.getPositionAt(bigTvBase.swing);
				// The bubble is kept only if it is in a front layer and near the right eye;
				// otherwise the next interval tries again.
				if(bubbles[i].z > bubbleLayerDivider[1] && distance(bubbles[i].x, bubbles[i].y, bigTvBase.x + p[0], p[1]) < Bubble.interestingDistance)
				{
					telly.attention = (short) (200 + XORRandom.nextInt(200));
					
					interesting = bubbles[i];
				}
			}
			
			// Liikutellaan pilvia
			baseOffset = layer_off[4] * diff_buffer;
			for(int i = 0; i < cloudAmount; i++) {
				
				clouds[i].move(this);
			}
			
			// Ja kuplat
			baseOffset = layer_off[4] * diff_buffer;
			zOffset = (layer_off[0] - layer_off[4]) * diff_buffer;
			tvPositionTemp = telly.tvScreen.getPositionAt(bigTvBase.swing);
			for (int i = 0; i < bubbleAmount; i++)
			{
				
				bubbles[i].move(this);		
			} 
			
			// Filled under this object's lock, so the arrays and counts change together.
			synchronized(this)
			{
				for(byte i = 0; i < 3; i++) layerBubbleAmount[i] = 0;
				for (short i = 0; i < bubbleAmount; i++)
				{
					// For example, z 0.95 goes to layer 0, z 0.85 to layer 1 and z 0.5 to layer 2.
					if(bubbles[i].z > bubbleLayerDivider[0] )
					{
						layerBubbles0[layerBubbleAmount[0]] = bubbles[i];
						layerBubbleAmount[0]++;
					}
					else if(bubbles[i].z > bubbleLayerDivider[1]) 
					{
						layerBubbles1[layerBubbleAmount[1]] = bubbles[i];
						layerBubbleAmount[1]++;
					}
					else
					{
						layerBubbles2[layerBubbleAmount[2]] = bubbles[i];
						layerBubbleAmount[2]++;
					}
				}
			} // Exit syn	
			
			if(changeInterval <= 0)
			{	
				changeInterval = XORRandom.nextInt(changeMax);
			}	
			
			// Paivita ruutu
			panel.requestRender();
			
			// Wait
			viive = (short) (kohdekesto - ((System.nanoTime() - lastLoopTime) / 1000000));
			// A 12 ms pass sleeps 38 ms; a 60 ms pass gives -10, which is clamped to 0.
			if (viive < 0)
				viive = 0;

			try
			{
				Thread.sleep(viive);
			}
			catch (InterruptedException e)
			{
			}
			
			try
			{
				// Sleeps until interrupted; resetting lastLoopTime keeps the paused time out of
				// the next delta.
				while (pause)
				{
					Thread.sleep(Long.MAX_VALUE);
					lastLoopTime = System.nanoTime();
				}
			}
			catch (InterruptedException e)
			{
				lastLoopTime = System.nanoTime();
			}
		}
	}

	public static float distance(float x1, float y1, float x2, float y2)
	{
		float dx = x2 - x1;
		float dy = y2 - y1;
		return (float) Math.sqrt(dx*dx + dy*dy);
	}
	
	/**
	 * The differences are truncated to int and the test is strict: offsets 3 and 4 miss a squared
	 * range of 25.
	 */
	public static boolean collide(int eventX, int eventY, float touchRangePow2/*squared*/, float bitmapX, float bitmapY)
	{
			int x = (int) (bitmapX - eventX);
			int y = (int) (bitmapY - eventY);
			return x*x + y*y < touchRangePow2;
	}
	
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	/**
	 * Portrait uses the negated first axis and landscape uses the second, both scaled by 0.005.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event)
	{	
			// Kallistuksen akseli riippuu naytön suunnasta
			if(!horizontal) new_tiltX = -event.values[0] * 0.005f;
			else new_tiltX = event.values[1] * 0.005f;
	}
		
	public final void doTouchEvent(MotionEvent evt)
	{
		synchronized(random){
			if(telly.eyesFollowTouch) interesting = null;
		}
		
		touchX = (short) evt.getX();
		if(!horizontal) touchY = (short) evt.getY();
		else touchY = (short) (evt.getY() + ero);
		
		if (evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			if(telly.eyesFollowTouch)
				telly.attention = 100;
			pressed = true;
			if(telly.smartTap && !isPreview) {
				telly.checkButtons(evt.getAction(), false, touchX, touchY);
			}
			else telly.checkButtons(evt.getAction(), true, touchX, touchY);
			
			// Poksautetaan kuplaa
			if (burstableBubbles)
			{
				if(!multiBurst)
				{
					// Single mode bursts only the front-most hit, the one with the largest z;
					// killed bubbles are skipped.
					best = null;
					for(int i = 0; i < bubbleAmount; i++) {
						// The hit centre is the position plus the radius times z, so the offset
						// grows with z.
						if(!bubbles[i].kill && collide(touchX, touchY, Bubble.touchRange, bubbles[i].x + Bubble.radius * bubbles[i].z, bubbles[i].y + Bubble.radius * bubbles[i].z)) 
							if(best == null || bubbles[i].z > best.z) { // suurin z eli edessa oleva
								best = bubbles[i];
							}
					}
						
					if(best != null)
					{
						float[] p = telly.eyeRight.getPositionAt(bigTvBase.swing);
						// A burst near the right eye sets the blink timer to 6.
						if(distance(best.x + Bubble.radius, best.y + Bubble.radius, bigTvBase.x + p[0], p[1]) < Bubble.interestingDistance) telly.nextBlink = 6;
						best.burstBubble();
					}
				}
				else
				{
					final float[] p = telly.eyeRight.getPositionAt(bigTvBase.swing);
					for(int i = 0; i < bubbleAmount; i++) {
						if (!bubbles[i].kill && collide(touchX, touchY, Bubble.touchRange, bubbles[i].x + Bubble.radius * bubbles[i].z, bubbles[i].y + Bubble.radius * bubbles[i].z))
						{
							if(distance(bubbles[i].x + Bubble.radius, bubbles[i].y + Bubble.radius, bigTvBase.x + p[0], p[1]) < Bubble.interestingDistance) telly.nextBlink = 6;
							bubbles[i].burstBubble();
						}
					}
				}
			}
		} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
			if(telly.eyesFollowTouch) telly.attention = 100;
			
			pressed = true;
			
			if(telly.smartTap && !isPreview) {
				telly.checkButtons(evt.getAction(), false, touchX, touchY);
				
			}
			else telly.checkButtons(evt.getAction(), true, touchX, touchY);
		} else if (evt.getAction() == MotionEvent.ACTION_UP) {
			if(telly.eyesFollowTouch) telly.attention = (short) (XORRandom.nextInt(80) + 20);
			pressed = false;
			
			if(telly.smartTap && !isPreview) {
				telly.checkButtons(evt.getAction(), false, touchX, touchY);
				
			}
			else telly.checkButtons(evt.getAction(), true, touchX, touchY);
		
		}
	}
		
	public final void setSwing(boolean on)
	{
		this.swing = on;
		bigTvBase.swing =0;
	}
	
	/**
	 * The value must be at most 100, the array size; bubbles beyond it get a buildup of 0.
	 */
	public final void setBubbleAmount(short _value)
	{
		this.bubbleAmount = _value;
		for(short i = _value; i < 100; i++) bubbles[i].buildup = 0;
	}
	
	/**
	 * In preview the offset is ignored and the scene is centred instead.
	 */
	public final void onOffsetsChanged(float _offset)
	{
		isPreview = panel.isPreview();
		if(!isPreview)
			this.new_offX = _offset;
		else setPreviewSettings();
	}
	
	public final void onSurfaceChanged(int w, int h)
	{	
		isPreview = panel.isPreview();
		if(isPreview) setPreviewSettings();
		
		leveys = (short) w;
		korkeus = (short) h;
		if(korkeus > leveys)
		{
			horizontal = false;
		}
		else 
		{
			horizontal = true;
		}
		Bubble.rightEdge = (short) (leveys + Bubble.size);
		
		for (int i = 0; i < 5; ++i)
		{
			layer_off[i] = layer_width[i] - w;
		}
		
		// Snapping to the target with a zero step avoids a slide, a wind gust or a swing kick
		// after resizing.
		diff_offX = 0;
		diff_buffer = 0;
		cur_offX = new_offX;
		
		for (int i = 0; i < 5; ++i)
		{
			if(i == 1) terrain[i].x = 99 * scale - new_offX * layer_off[i];
			else terrain[i].x = -new_offX * layer_off[i];
		}
		bigTvBase.x = tvX - new_offX * layer_off[1];

	}

	private void setPreviewSettings()
	{
		isPreview = true;
		
		new_offX = 0.5f;
		cur_offX = new_offX;
		
		diff_offX = 0;
		diff_buffer = 0;
		
		if(swing)
		{
			// Keeps the TV swinging in its current direction at a tenth of crazyLimit.
			if(bigTvBase.velocity >= 0) bigTvBase.velocity = crazyLimit * 0.1;
			else bigTvBase.velocity = -crazyLimit * 0.1;
		}
		
	}

}
