/*
 * Renders one frame of a parallax wallpaper scene with OpenGL ES 1.x, using state owned by the
 * MainThread held in peli. onSurfaceCreated loads two texture atlases and builds every Texture,
 * with sizes scaled to the screen. onSurfaceChanged sets an orthographic projection with y growing
 * downward. onDrawFrame paints back to front: sky, clouds, ground and hills, the far bubble layer,
 * then a swinging tower topped by a TV, then the middle bubble layer, the front terrain and the
 * nearest bubble layer. The bubble lists are copied under a lock on peli, but most other game
 * fields are read with no lock.
 */
package com.melritro.livewallpaper.alivetv;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the wallpaper scene each frame from the state in peli; batteryLevel, wifi and bluetooth
 * are set from outside and only read here.
 */
final class GLRenderer implements GLWallpaperService.Renderer {

	/**
	 * Game state read on every frame; the renderer also writes telly.staticFrame back into it.
	 */
	MainThread peli;
	
	/**
	 * Gaze angle and distance are fields, so when an eye's attention branch matches no case the
	 * pupil keeps last frame's offset.
	 */
	private double angle;
	private float distance, distanceMax;
	TextureManager textureManager;
	int batteryLevel;
	byte wifi = 0, bluetooth = 0;
	
	/**
	 * Loop bound reused across the drawing passes.
	 */
	private int count;
	/**
	 * Texture names returned by the TextureManager; the matching atlas must be bound before any
	 * Texture cut from it is drawn.
	 */
	private int atlas1, atlas2;
	
	/**
	 * Texture terrain[i + 1] is drawn at position peli.terrain[i], so the texture and position
	 * arrays are offset by one; terrain[0] pairs with peli.terrain[0].
	 */
	private Texture[] terrain = new Texture[6];
	
	private Texture[] pilvet = new Texture[4];
	/**
	 * Indexed by TV channel; index 9 is an overlay drawn over the channel picture.
	 */
	private Texture[] screens = new Texture[10];
	private Texture[] staticFrames = new Texture[2];
	private Texture[] nrot = new Texture[10];
	private SpriteBatch spriteBatch = new SpriteBatch();
	
	private float scale;
	private String packageName;
	Resources res;
	//näytön    mitat
	private int leveys, korkeus;
	//kuplien renderöintiä varten
	private Texture kupla, pupilli, luomet, luometKii, tv, tv_shutup;
	private Texture nappiSin, nappiPun, nappiPainettu;
	private Texture taivas;
	private Texture varsi, varsiYlin;
	private float varrenpaksuus;
	private SkewableTexture antenni;
	private SkewableTexture puu;
	private float pupilMaxDis;
	private HavocCircle pop;
	/**
	 * Per-frame snapshots of the game's bubble lists; each layer's count must not exceed 100 or
	 * the copy in onDrawFrame throws.
	 */
	private Bubble[] layerBubbles0 = new Bubble[100];
	private Bubble[] layerBubbles1 = new Bubble[100];
	private Bubble[] layerBubbles2 = new Bubble[100];
	private byte[] layerBubbleAmount = new byte[3];
	/**
	 * Digit layout inside the noise frame, filled in by onSurfaceCreated; numberSpacing ends up as
	 * the step from one digit's origin to the next.
	 */
	private float numberSpacing, numberWidth, numberY, numberXOne, numberXTwo, numberXThree;
	//kuplien säteen muuttuja
	private float bubbleRadius;
	/**
	 * Shared temporary for x offsets, angles in degrees and scale factors; its value is only
	 * meaningful right after it is set.
	 */
	private float scratch, popOffset;
	//tornin heilahduskulma radiaaneina
	private double swingRadians;
	
	/**
	 * Keeps the context data needed later, because textures can only be built once a GL surface
	 * exists.
	 */
	public GLRenderer(MainThread peli, Context context, int leveys, int korkeus) {
		//default-arvojen asettaminen
		this.peli = peli;
		this.scale = peli.scale;
		this.packageName = context.getPackageName();
		this.res = context.getResources();
		//näytön leveyden ja korkeuden asetus
		this.leveys = leveys;
		this.korkeus = korkeus;
		//peruskierron pituus
		SkewableTexture.maxSkew = (27*scale);
		SkewableTexture.skewMultiplier = 2 * SkewableTexture.maxSkew;
	}
	@Override
	public final void onSurfaceCreated(GL10 gl) {
		// The scene is 2D and drawn in painter's order, so depth testing stays off.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glEnable(GL10.GL_POINT_SMOOTH);
		
		//loaders
		textureManager = new TextureManager(gl, res);
		atlas1 = textureManager.loadTextureAtlas(R.drawable.atlas);
		atlas2 = textureManager.loadTextureAtlas(R.drawable.atlas2);
		//alustaan suurennuskertoimen ja taulukon
		float scaleMod = (korkeus>leveys)?(korkeus / 854f):(leveys / 854f);
		int[] array;
		//terrain
		array = res.getIntArray(R.array.terrain1);
		// Each resource array gives the unscaled width at index 2 and height at index 3, which are
		// multiplied by scaleMod.
		terrain[0] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		array = res.getIntArray(R.array.terrain2);
		terrain[1] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		array = res.getIntArray(R.array.terrain3);
		terrain[2] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		array = res.getIntArray(R.array.terrain4);
		terrain[3] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		array = res.getIntArray(R.array.terrain5);
		terrain[4] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		array = res.getIntArray(R.array.pohja);
		terrain[5] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		//taustakuva
		array = res.getIntArray(R.array.taivas);
		taivas = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		//numerot väliltä 0 -> 9 inklusiivisesti
		for (int i=0; i<10; i++) {
			array = res.getIntArray(res.getIdentifier("array/nro"+i, null, packageName));
			nrot[i] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		}
		//TV-näyttöruudut
		numberWidth = array[2]*scaleMod;
		float numberHeight = array[3]*scaleMod;
		for (int i=0; i<10; i++) {
			array = res.getIntArray(res.getIdentifier("array/screen"+(i+1), null, packageName));
			screens[i] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		}
		//TV-kohina
		array = res.getIntArray(res.getIdentifier("array/noise1", null, packageName));
		staticFrames[0] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		// Both static frames come from the same noise1 array; the second differs only by the extra
		// flag.
		staticFrames[1] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod, true);
		//lasketaan numeroiden asettelut kesken näytön
		numberY = (array[3]*scaleMod - numberHeight) / 2;
		numberSpacing = (array[2]*scaleMod - numberWidth*3)  * 0.13f;
		numberXOne = (array[2]*scaleMod - numberWidth) / 2;
		numberXTwo = (array[2]*scaleMod - 2*numberWidth - numberSpacing) / 2;
		numberXThree = (array[2]*scaleMod - 3*numberWidth - 2*numberSpacing) / 2;
		numberSpacing += numberWidth;
		//pilvet: 0 -> pilvet.length-1
		for (int i=0; i<pilvet.length; i++) {
			array = res.getIntArray(res.getIdentifier("array/cloud"+(i+1), null, packageName));
			pilvet[i] = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
			// Clouds and the bubble are drawn through SpriteBatch, so they are prepared for
			// batching; the other textures are drawn one by one.
			pilvet[i].prepareForBatch();
		}		
        //kupla ja sen poksahdus
        array = res.getIntArray(R.array.bubble);
		kupla = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		kupla.prepareForBatch();
        // The pop effect's radius is half the bubble's scaled width.
        pop = new HavocCircle(array[2]*scaleMod / 2, (int)(1000 * scaleMod));
        // Copied from Bubble's static radius, which is read after the bubble texture has been
        // built.
        bubbleRadius = Bubble.radius;
        //puu
        array = res.getIntArray(R.array.puu);
        puu = new SkewableTexture(array, array[2]*scaleMod, array[3]*scaleMod, (byte) 0);
        //tornin varsi
        array = res.getIntArray(R.array.varsi_ylin);
        varsiYlin = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        //TV-näytön runko
        array = res.getIntArray(R.array.hd_tv);
        tv = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        array = res.getIntArray(R.array.hd_tv_shutup);
        tv_shutup = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        array = res.getIntArray(R.array.varsi);
        varsi = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        // Each stalk segment sits 70% of its height above the previous one, so neighbouring
        // segments overlap.
        varrenpaksuus = 0.7f * array[3]*scaleMod;
        array = res.getIntArray(R.array.antenni);
        antenni = new SkewableTexture(array, array[2]*scaleMod, array[3]*scaleMod, (byte) 0);
        //TV:n silmät ja napit
        array = res.getIntArray(R.array.luomet);
        luomet = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        array = res.getIntArray(R.array.luomet_kii);
        luometKii = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        array = res.getIntArray(R.array.pupilli);
        pupilli = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        // The pupil's offset from its rest point is capped at 80% of its own width.
        pupilMaxDis = 0.8f * array[2]*scaleMod;
        // Eye-to-target distances are divided by this, so a target 200 scaled units away or
        // farther gives full pupil deflection.
        distanceMax = 200 * scaleMod;
        array = res.getIntArray(R.array.nappi_pun);
        nappiPun = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        array = res.getIntArray(R.array.nappi_sin);
        nappiSin = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
        array = res.getIntArray(R.array.nappi_painettu);
        nappiPainettu = new Texture(array, array[2]*scaleMod, array[3]*scaleMod);
		//ihan perus
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		// The GL_ONE source factor treats texture colours as already multiplied by alpha; the pop
		// passes switch to GL_SRC_ALPHA and must switch back.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		// Keeps the viewport and projection from being degenerate on a zero-height surface.
		if (height == 0) { 
			height = 1;
		} 
		//näkymä
		gl.glViewport(0, 0, width, height); 
		//proj. m.
		gl.glMatrixMode(GL10.GL_PROJECTION); 
		gl.glLoadIdentity(); 
		// Top is 0 and bottom is the height, so y grows downward like screen coordinates.
		if (height>width) {
			GLU.gluOrtho2D(gl, 0, width, height, 0);
		} else {
			// In landscape the view is shifted down by half the width/height difference; on
			// 1280x720, ero is 280 and y from 280 to 1000 is visible.
			int ero = (int) ((width-height) * 0.5f);
			GLU.gluOrtho2D(gl, 0, width, height+ero, ero);
		}
		//malli m
		gl.glMatrixMode(GL10.GL_MODELVIEW); 
		gl.glLoadIdentity(); 
	}
	@Override
	public final void onDrawFrame(GL10 gl) {
		// Every layer starts from identity, so translations set for one layer never leak into the
		// next.
		gl.glLoadIdentity();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, atlas2);
		//taivaskuva jokatapauksessa
		textureManager.setTexture(taivas);
		// The sky follows only the x position of the farthest terrain layer, so it scrolls
		// sideways but never moves vertically.
		gl.glTranslatef(peli.terrain[4].x, 0f, 0f);
		TextureManager.draw(gl);
		//batchataan pilvet
		spriteBatch.drawBatch(gl, pilvet, peli.clouds, peli.cloudAmount);
		
		//maapohja
		gl.glLoadIdentity();
		textureManager.setTexture(terrain[5]);
		gl.glTranslatef(peli.terrain[4].x, peli.terrain[4].y, 0f);
		TextureManager.draw(gl);
		
		//kukkulat
		gl.glLoadIdentity();
		textureManager.setTexture(terrain[4]);
		gl.glTranslatef(peli.terrain[3].x, peli.terrain[3].y, 0f);
		TextureManager.draw(gl);
		
		gl.glLoadIdentity();
		textureManager.setTexture(terrain[3]);
		// Saved so the trees below share this hill's horizontal scroll.
		scratch = peli.terrain[2].x;
		gl.glTranslatef(scratch, peli.terrain[2].y, 0f);
		TextureManager.draw(gl);
		//puiden heilunta tornin heilahduksen mukaan
		puu.setSkew(SkewableTexture.skewMultiplier * (float) (peli.bigTvBase.swing / MainThread.maxSwing));
		textureManager.setTexture(puu);
		count = peli.puut.length;
		for (int i=0; i<count; i++) {
			gl.glLoadIdentity();
			gl.glTranslatef(scratch + peli.puut[i].x, peli.puut[i].y, 0f);
			TextureManager.draw(gl);
		}
		// Copies the counts and the references under the game's lock so each list is consistent;
		// the Bubble objects themselves are shared, so their fields may still change while they
		// are drawn.
		synchronized (peli) {
	    	for (int i=0; i<3; i++) layerBubbleAmount[i] = peli.layerBubbleAmount[i];
	    	System.arraycopy(peli.layerBubbles0, 0, layerBubbles0, 0, layerBubbleAmount[0]);
	    	System.arraycopy(peli.layerBubbles1, 0, layerBubbles1, 0, layerBubbleAmount[1]);
	    	System.arraycopy(peli.layerBubbles2, 0, layerBubbles2, 0, layerBubbleAmount[2]);
		}
		//kuplien alkuasetus
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, atlas1);
		///////////////// LAYER 2 \\\\\\\\\\\\\\\\\
    	count = layerBubbleAmount[2];
    	spriteBatch.drawBatch(gl, kupla, layerBubbles2, count);
    	// Pops are drawn untextured with ordinary alpha blending, tinted by the colour alpha set
    	// per bubble.
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	 	gl.glDisable(GL10.GL_TEXTURE_2D);
	 	for (int i=0; i<count; i++) {
			if (layerBubbles2[i].kill) {
				gl.glLoadIdentity();
				// death sets opacity and size: at death 1e9 the alpha is 0.5 and the scale is z +
				// 0.1 - 0.2 = z - 0.1.
				gl.glColor4f(1f, 1f, 1f, layerBubbles2[i].death / 2000000000f );
				// Bubble x and y are its corner; adding radius times depth z moves the pop to the
				// centre of the scaled bubble.
				popOffset = bubbleRadius*layerBubbles2[i].z;
				gl.glTranslatef(layerBubbles2[i].x + popOffset, layerBubbles2[i].y + popOffset, 0);
				scratch = (float) (layerBubbles2[i].z + (0.1 - (layerBubbles2[i].death / 5000000000.0)));
				gl.glScalef(scratch, scratch, 1f);
				pop.draw(gl, layerBubbles2[i].death);
			}
		}
	 	//palautetaan tekstuurit ja sekoitus
	    gl.glEnable(GL10.GL_TEXTURE_2D);
	    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	    gl.glColor4f(1f, 1f, 1f, 1f);
	    //maasto
	    gl.glLoadIdentity();
	    textureManager.setTexture(terrain[2]);
	    gl.glTranslatef(peli.terrain[1].x, peli.terrain[1].y, 0f);
	    TextureManager.draw(gl);
	    //varsi
	    gl.glLoadIdentity();
	    textureManager.setTexture(varsi);
	    swingRadians = peli.bigTvBase.swing;
	    scratch = (float) Math.toDegrees(swingRadians);
	    // Translate, rotate, translate back: the stalk turns by the swing angle about a point
	    // swing_off to the right of the base.
	    gl.glTranslatef(peli.bigTvBase.x + peli.bigTvBase.swing_off, peli.bigTvBase.y, 0f);
	    gl.glRotatef(scratch, 0f, 0f, 1f);
	    //kompensaatio
	    gl.glTranslatef(-peli.bigTvBase.swing_off, 0f, 0f);
	    TextureManager.draw(gl);
	    //varsi toistetaan vielä 4 kertaa
	    for (int i=0; i<4; i++) {
	    	gl.glTranslatef(peli.bigTvBase.swing_off, 0f, 0f);
		    gl.glRotatef(scratch, 0f, 0f, 1f);
		    gl.glTranslatef(-peli.bigTvBase.swing_off, -varrenpaksuus, 0f);
		    TextureManager.draw(gl);	
	    }
	    //yläkappale
	    textureManager.setTexture(varsiYlin);
	    gl.glTranslatef(peli.bigTvBase.swing_off, 0f, 0f);
	    gl.glRotatef(scratch, 0f, 0f, 1f);
	    gl.glTranslatef(-peli.bigTvBase.swing_off, -varrenpaksuus, 0f);
	    TextureManager.draw(gl);
	    //antenni
	    antenni.setSkew(SkewableTexture.skewMultiplier * (float) (peli.bigTvBase.swing / (MainThread.maxSwing*0.5)));
	    textureManager.setTexture(antenni);
	    gl.glTranslatef(peli.bigTvBase.swing_off, 0f, 0f);
	    gl.glRotatef(scratch, 0f, 0f, 1f);
	    gl.glTranslatef(peli.bigTvBase.swing_off * 2f, -(peli.telly.height * 1.32f), 0f);
	    TextureManager.draw(gl);
	    //tv-ruutu ja kohina
	    gl.glTranslatef(-peli.telly.swing_off * 1.17f, peli.telly.height * 0.6f, 0f);
	    switch (peli.telly.currentChannel) {
	    case 0: 
	    	textureManager.setTexture(screens[peli.telly.currentChannel]);
		    TextureManager.draw(gl);
	    	// Battery value is clamped to 0..999 so that at most three digit textures are needed.
	    	int shownLevel = batteryLevel;
		    //tarkistetaan rajoitukset
		    if (shownLevel < 0) { 
		    	shownLevel = 0;
		    } else if (shownLevel > 999) {
		    	shownLevel = 999;
		    }
		    int len;
		    // Digit count picks a centred layout; for 57, len is 2, so nrot[5] is drawn at
		    // numberXTwo and nrot[7] one numberSpacing to its right.
		    if (shownLevel<10) {
		    	len = 1;
		    } else if (shownLevel<100) {
		    	len = 2;
		    } else {
		    	len = 3;
		    }
		    // The push and pop keep the digit offsets from shifting the static, overlay and TV
		    // body drawn after this.
		    gl.glPushMatrix();
		    if (len==1) {
			    textureManager.setTexture(nrot[shownLevel]);
			    gl.glTranslatef(numberXOne, numberY, 0f);
			    TextureManager.draw(gl);
		    } else if (len==2) {
		    	gl.glTranslatef(numberXTwo, numberY, 0f);		
		    	textureManager.setTexture(nrot[shownLevel/10]);		    	
			    TextureManager.draw(gl);
			    gl.glTranslatef(numberSpacing, 0f, 0f);
			    textureManager.setTexture(nrot[shownLevel%10]);		    	
			    TextureManager.draw(gl);
		    } else {
		    	gl.glTranslatef(numberXThree, numberY, 0f);
		    	textureManager.setTexture(nrot[shownLevel/100]);
		    	TextureManager.draw(gl);
		    	gl.glTranslatef(numberSpacing, 0f, 0f);
		    	textureManager.setTexture(nrot[(shownLevel/10)%10]);
		    	TextureManager.draw(gl);
		    	gl.glTranslatef(numberSpacing, 0f, 0f);
		    	textureManager.setTexture(nrot[shownLevel%10]);
		    	TextureManager.draw(gl);
		    }
		    gl.glPopMatrix();
	    	break;
	    case 4:
	    	// bluetooth == 2 shows screens[4], 0 shows screens[5], any other value screens[6]; wifi
	    	// picks screens[1..3] the same way on channel 1. Channels not listed draw no screen.
	    	if (bluetooth==2) {
	    		textureManager.setTexture(screens[peli.telly.currentChannel]);
	    	} else if (bluetooth==0) {
	    		textureManager.setTexture(screens[peli.telly.currentChannel+1]);
	    	} else {
	    		textureManager.setTexture(screens[peli.telly.currentChannel+2]);
	    	}
	    	TextureManager.draw(gl);
	    	break;
	    case 7:
	    case 8:
	    	textureManager.setTexture(screens[peli.telly.currentChannel]);
	    	TextureManager.draw(gl);
	    	break;
	    case 1:
	    	if (wifi==2) {
	    		textureManager.setTexture(screens[peli.telly.currentChannel]);
	    	} else if (wifi==0 ){
	    		textureManager.setTexture(screens[peli.telly.currentChannel+1]);
	    	} else {
	    		textureManager.setTexture(screens[peli.telly.currentChannel+2]);
	    	}
		    TextureManager.draw(gl);	    	
	    	break;
	    }
	    // The renderer flips staticFrame between 0 and 1 on each drawn frame, so the noise
	    // alternates at the frame rate while staticLeft stays positive.
	    if (peli.telly.staticLeft > 0) { 
	    	textureManager.setTexture(staticFrames[peli.telly.staticFrame]);
	    	TextureManager.draw(gl); 
	    	if (peli.telly.staticFrame==1) peli.telly.staticFrame = 0;
	    	else peli.telly.staticFrame = 1;
	    }
	    // The overlay appears only when OK is pressed with startpoint 0, on channels other than 0
	    // and 8.
	    if (peli.telly.pressOK && peli.telly.startpoint==0 && (peli.telly.currentChannel!=0 && peli.telly.currentChannel!=8)) {
	    textureManager.setTexture(screens[9]);
	    TextureManager.draw(gl);
	    }
	    //tv-runko vielä
	    if (peli.telly.shutup > 0) textureManager.setTexture(tv_shutup);
	    else textureManager.setTexture(tv);
	    // The TV body is placed relative to the screen's position.
	    gl.glTranslatef(-peli.telly.swing_off * 0.23f, -peli.telly.height * 0.24f, 0f);
	    TextureManager.draw(gl);
	    
	    // The outer push saves the TV body position; the left pupil's pop returns to the pupil
	    // base, the right pupil's pop restores the body before the eyelids.
	    gl.glPushMatrix();
	    //pupillin baseposition
	    textureManager.setTexture(pupilli);
	    gl.glTranslatef(peli.telly.swing_off * 0.44f, peli.telly.swing_off * 0.07f, 0f);
	    gl.glPushMatrix();
	    if (peli.telly.attention>0 || peli.telly.crazy>0) {
	    	// Returns the eye position for the current swing: index 0 is an x offset from the
	    	// tower base and index 1 an absolute y.
	    	float[] array = peli.telly.eyeLeft.getPositionAt(swingRadians);
	    	//synchronoidaan koordinaattilukkari
	    	synchronized (peli.random) {
	    		//crazy-efekti: ~  jatkuva liikkuminen määrätyn säteen ympäri
		    	if (peli.telly.crazy > 0) {
		    		angle = peli.telly.leftEyeCrazyAngle;
		    		distance = 0.7f;
		    	//kupla ruudussa: verrataan kuplan etäisyyttä silmän etäisyyteen tornin origosta
		    	} else if (peli.interesting != null) {
		    		//Bubble.radius = puolet kuplasta
		    		angle = Math.atan2(peli.interesting.y + Bubble.radius - array[1], peli.interesting.x + Bubble.radius - (peli.bigTvBase.x + array[0]));
		    		// Distance to the bubble centre is normalised by distanceMax, scaled by the
		    		// bubble's depth z and capped at 1; attention below 10 then scales it down, so
		    		// attention 5 halves it.
		    		distance = MainThread.distance((int)(peli.interesting.x + Bubble.radius), (int)(peli.interesting.y + Bubble.radius), peli.bigTvBase.x + array[0], array[1]) / distanceMax;
		    		distance *= peli.interesting.z; 
		    		if (distance > 1) distance = 1;
		    		scratch = peli.telly.attention * 0.1f;
		    		if (scratch < 1) distance *= scratch; 
		    	} else if (peli.telly.eyesFollowTouch) {
		    		//painallus ruudulla: katsotaan koordinaatista (peli.touchX, peli.touchY)
		    		angle = Math.atan2(peli.touchY - array[1], peli.touchX - (peli.bigTvBase.x + array[0]));
		    		// The same rule for a touch point, without the depth factor.
		    		distance = MainThread.distance(peli.touchX, peli.touchY, peli.bigTvBase.x + array[0], array[1]) / distanceMax;
		    		if (distance > 1) distance = 1;
		    		scratch = peli.telly.attention * 0.1f;
		    		if (scratch < 1) distance *= scratch;
		    	}
	    	}
	    	// Moves the pupil along the gaze angle; with distance 0.5 and a 20-unit pupil the
	    	// shift is 0.8 * 20 * 0.5 = 8 units.
	    	gl.glTranslatef((float) (Math.cos(angle) * pupilMaxDis * distance), (float) (Math.sin(angle) * pupilMaxDis * distance), 0.0F);
	    }
	    TextureManager.draw(gl);
    	gl.glPopMatrix();
	    //oikea silmä
	    gl.glTranslatef(peli.telly.swing_off * 0.5f, 0f, 0f);
	    if (peli.telly.attention>0 || peli.telly.crazy>0) {
	    	float[] array = peli.telly.eyeRight.getPositionAt(swingRadians);
	    	//synchronoidaan koordinaattilukkari
	    	synchronized (peli.random) {
	    		//crazy-efekti: ~  jatkuva liikkuminen määrätyn säteen ympäri
		    	if (peli.telly.crazy > 0) {
		    		angle = peli.telly.rightEyeCrazyAngle;
		    		distance = 0.7f;
		    	//kupla ruudussa: verrataan kuplan etäisyyttä silmän etäisyyteen tornin origosta
		    	} else if (peli.interesting != null) {
		    		//Bubble.radius = puolet kuplasta
		    		angle = Math.atan2(peli.interesting.y + Bubble.radius - array[1], peli.interesting.x + Bubble.radius - (peli.bigTvBase.x + array[0]));
		    		// Same rule as the left eye, measured from the right eye's own position.
		    		distance = MainThread.distance((int)(peli.interesting.x + Bubble.radius), (int)(peli.interesting.y + Bubble.radius), peli.bigTvBase.x + array[0], array[1]) / distanceMax;
		    		distance *= peli.interesting.z;
		    		if (distance > 1) distance = 1;
		    		scratch = peli.telly.attention * 0.1f;
		    		if (scratch < 1) distance *= scratch;
		    	} else if (peli.telly.eyesFollowTouch) {
		    		//painallus ruudulla: katsotaan koordinaatista (peli.touchX, peli.touchY)
		    		angle = Math.atan2(peli.touchY - array[1], peli.touchX - (peli.bigTvBase.x + array[0]));
		    		distance = MainThread.distance(peli.touchX, peli.touchY, peli.bigTvBase.x + array[0], array[1]) / distanceMax;
		    		if (distance > 1) distance = 1;
		    		scratch = peli.telly.attention * 0.1f;
		    		if (scratch < 1) distance *= scratch;
		    	}
	    	}
	    	gl.glTranslatef((float) (Math.cos(angle) * pupilMaxDis * distance), (float) (Math.sin(angle) * pupilMaxDis * distance), 0f);
	    }
	    TextureManager.draw(gl);
    	gl.glPopMatrix();
	    //luomet
	    if (peli.telly.nextBlink<6) {
	    	textureManager.setTexture(luometKii);
	    } else {
	    	textureManager.setTexture(luomet);
	    }
	    gl.glTranslatef(peli.telly.swing_off * 0.26f, -(peli.telly.swing_off * 0.066f), 0f);
	    TextureManager.draw(gl);
	    //nappi
	    if (peli.telly.currentpoint==1 && peli.telly.startpoint==peli.telly.currentpoint && peli.telly.pressOK) {
	    	textureManager.setTexture(nappiPainettu);
	    } else {
	    	textureManager.setTexture(nappiPun);
	    	
	    }
	    gl.glTranslatef(peli.telly.swing_off * 1.3f, peli.telly.swing_off * 0.6f, 0f);
	    TextureManager.draw(gl);
	    //toinen nappi
	    if (peli.telly.currentpoint==2 && peli.telly.startpoint==peli.telly.currentpoint && peli.telly.pressOK) {
	    	textureManager.setTexture(nappiPainettu);
	    } else {
	    	textureManager.setTexture(nappiSin);
	    }
		// Placed relative to the first button, since the translations add up.
		gl.glTranslatef(0f, peli.telly.swing_off * 0.535f, 0f);
	    TextureManager.draw(gl);
    	//kuplat vielä pop
    	count = layerBubbleAmount[1];
    	spriteBatch.drawBatch(gl, kupla, layerBubbles1, count);
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
 		gl.glDisable(GL10.GL_TEXTURE_2D);
	 	for (int i=0; i<count; i++) {
			if (layerBubbles1[i].kill) {
				gl.glLoadIdentity();
				gl.glColor4f(1.0F, 1.0F, 1.0F, layerBubbles1[i].death / 2000000000F );
				popOffset = bubbleRadius*layerBubbles1[i].z;
				gl.glTranslatef(layerBubbles1[i].x + popOffset, layerBubbles1[i].y + popOffset, 0);
				scratch = (float) (layerBubbles1[i].z + (0.1 - (layerBubbles1[i].death / 5000000000.0)));
				gl.glScalef(scratch, scratch, 1.0F);
				pop.draw(gl, layerBubbles1[i].death);
 			}
		}	
	 	//palautetaan tekstuurit ja värit
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f, 1f, 1f, 1f);
		//kulman kukkula
	 	gl.glLoadIdentity();
	 	textureManager.setTexture(terrain[1]);
	 	// The x is truncated to whole units, and the corner hill and the front terrain share this
	 	// value.
	 	scratch = (int) peli.terrain[0].x;
		// The corner hill sits at a fixed offset of (1023, 585) times scale from the front
		// terrain's x.
		gl.glTranslatef(scratch + (int)(1023*scale), 585*scale, 0f);
		TextureManager.draw(gl);
		//kentän etuosa
		gl.glLoadIdentity();
		textureManager.setTexture(terrain[0]);
		gl.glTranslatef(scratch, peli.terrain[0].y, 0f);
		TextureManager.draw(gl);
		//kuplat
    	count = layerBubbleAmount[0];
    	// The nearest bubble layer is drawn last so it covers all the terrain.
    	spriteBatch.drawBatch(gl, kupla, layerBubbles0, count);
    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
 		gl.glDisable(GL10.GL_TEXTURE_2D);
	 	for (int i=0; i<count; i++) {
			if (layerBubbles0[i].kill) {
				gl.glLoadIdentity();
				gl.glColor4f(1f, 1f, 1f, layerBubbles0[i].death / 2000000000f );
				popOffset = bubbleRadius*layerBubbles0[i].z;
				gl.glTranslatef(layerBubbles0[i].x + popOffset, layerBubbles0[i].y + popOffset, 0);
				scratch = (float) (layerBubbles0[i].z + (0.1 - (layerBubbles0[i].death / 5000000000.0)));
				gl.glScalef(scratch, scratch, 1f);
				pop.draw(gl, layerBubbles0[i].death);
 			}
		}	
	 	//palautetaan tekstuurit ja värit
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f, 1f, 1f, 1f);
	}
}
