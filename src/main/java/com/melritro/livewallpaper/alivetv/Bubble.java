/*
 * Simulates one bubble drifting in a pseudo-3D scene, where z, held between minSize and 1, scales
 * how far it moves. The static limits are shared by all bubbles and must be set by
 * calculateConstants before move runs. Each step adds random accelerations, clamps speed, lets
 * growing mass drag the bubble downward, and wraps it across the side edges. Once the bubble is
 * marked killed and its kill timer, counted down by deltaActual, reaches zero, it respawns at one
 * of four pipe positions.
 */
package com.melritro.livewallpaper.alivetv;

/**
 * Normal moveable piece that has stuff like dynamics needed for bubble
 * simulation
 */
public final class Bubble extends SimpleMoveablePiece {

	protected float buildup = 0;
	protected float z = 1;

	private float mass = 0;
	private static float gravity;
	private static float maxSpeed;
	private static float minSpeed;
	private static float lowerLimit;
	private static float upperLimit;
	private static float groundLimit;
	private static short leftEdge;
	public static short rightEdge;
	public static float interestingDistance;
	
	private static MTRandom random = new MTRandom();
	
	private float aX;
	private float aY;
	
	private float aZ;
	private float vZ;
	private float vY;
	private static float increment = 0.01f;
	public static float minSize = 0.2f;
	public static float size;
	public static float radius;
	public static float touchRange;
	
	protected boolean kill=false;
	
	// "kill timer"
	protected int death=1000000000;	
	
	private static float avoidTvDistance;
	
	public Bubble(){};
	
	public Bubble(float xIn, float yIn, float z) {
		super(xIn, yIn, 0.0f, 0);
		this.z = z;
		type=0;
		vX=0;
		vY=0;
	}

	/*
	 * Computes the shared constants from the screen ratio, bubble size, speed
	 * and screen height
	 */
	public static void calculateConstants(float ratio, float aSize, int speed,
			int screenHeight) {
		// Example: size 40 gives touchRange 1600 (size squared), radius 20, upperLimit 40,
		// leftEdge -40 and lowerLimit screenHeight - 48; speed 10 gives maxSpeed 0.02 and minSpeed
		// 0.006.
		size = aSize;
		touchRange = size*size;
		radius = size*0.5f;
		lowerLimit = screenHeight - size*1.2f;
		upperLimit = size;
		
		leftEdge = (short) (-size);
		
		gravity = size * 0.00001f;
		maxSpeed = speed * 0.002f;
		minSpeed = maxSpeed * 0.3f;
		groundLimit = 569*ratio -size;
		interestingDistance = 150*ratio;
		avoidTvDistance = 130*ratio;
	}

	public final void move(MainThread thread) {
		// The scroll offset is applied first and its zOffset part is scaled by depth, so bubbles
		// with a larger z shift further.
		x+=(thread.baseOffset+(thread.zOffset*z));
		// New accelerations are drawn only when changeInterval has run out, and the old ones keep
		// acting until then. A bubble at minimum depth gets a z acceleration biased toward
		// growing, from -0.35 to 0.65, while the others lean slightly toward shrinking.
		if (thread.changeInterval <= 0) {
			aX = (-0.5f + random.nextFloat()) * maxSpeed * 0.01f;
			aY = (-0.5f + random.nextFloat()) * maxSpeed * 0.01f;
			if (z <= minSize) {
				aZ = (-0.35f + random.nextFloat()) * 0.00005f;
			} else {
				aZ = (-0.52f + random.nextFloat()) * 0.00005f;
			}
		}

		vX += (aX * thread.delta);
		vY += (aY * thread.delta);
		vZ += (aZ * thread.delta);
		
		if (vX > maxSpeed)
			vX = maxSpeed;
		else if (vX < -maxSpeed)
			vX = -maxSpeed;

		if (vY > maxSpeed)
			vY = maxSpeed;
		else if (vY < -maxSpeed)
			vY = -maxSpeed;
		
		// Mass grows every step, so gravity*mass adds a steadily rising downward drift on top of
		// vY; the wind and the velocity moves are both scaled by z.
		mass += (increment * thread.delta);
		x += ((vX + thread.wind * 10.0f) * z * thread.delta);
		y += ((vY + gravity * mass) * z  * thread.delta);
		
		// No depth movement near the ground or close to the TV
		if (y > groundLimit) {
			vZ = 0;
		} 
		else if (MainThread.distance(x, y, thread.bigTvBase.x+thread.tvPositionTemp[0], thread.tvPositionTemp[1])<avoidTvDistance) {
			vZ = 0;
		} else
			z += (vZ * thread.delta);
		
		if (z < minSize)
			z = minSize;
		else if (z > 1f)
			z = 1;
		
		// The kill line rises for far bubbles, e.g. size 40 at z 0.5 is killed 20 units above
		// lowerLimit. Above upperLimit, extra mass is added in proportion to the overshoot, which
		// pushes the bubble back down.
		if (y > lowerLimit-(size*(1-z))) {
			kill = true;
		} else if (y < upperLimit) {
			mass += (upperLimit - y) * 0.1 * thread.delta;
		}
		
		// loops bubbles around to cross edges
		if (x < leftEdge) {
			repositionBubble(true);
		} else if (x > rightEdge) {
			repositionBubble(false);
		}
		
		// Count down the kill timer and respawn the bubble at a pipe when it runs out
		if (kill) {
			death-=thread.deltaActual;
			if (death <= 0) {
				// Cases 0 and 1 respawn at pipes on terrain 2 at minimum depth; cases 2 and 3 use
				// terrain 0 at depth 0.91 with twice the upward speed.
				switch(XORRandom.nextInt(4)) {
				case 0:
					x = thread.terrain[2].x+thread.putket[0].x;
					y = thread.putket[0].y;
					z = minSize;
					vY = -(random.nextFloat() * maxSpeed + minSpeed);
					break;
				case 1:
					x = thread.terrain[2].x+thread.putket[1].x;
					y = thread.putket[1].y;
					z = minSize;
					vY = -(random.nextFloat() * maxSpeed + minSpeed);
					break;
				case 2:
					x = thread.terrain[0].x+thread.putket[2].x;
					y = thread.putket[2].y;
					z = 0.91f;
					vY = -((random.nextFloat() * maxSpeed + minSpeed) * 2);
					break;
				case 3:
					x = thread.terrain[0].x+ thread.putket[3].x;
					y = thread.putket[3].y;
					z = 0.91f;
					vY = -((random.nextFloat() * maxSpeed + minSpeed) * 2) ;
					break;
				}
				vX = (-0.5f + random.nextFloat()) * maxSpeed * 0.6f;
				vZ = 0.0001f;
				
				// Mass, the timer, the kill flag and buildup are all reset, so the respawned
				// bubble scales in again.
				mass = 0;
				death=1000000000;
				kill=false;
				buildup=0;
			}
		}
		
		// The gradual "build up" of zoom for bubbles
		if (buildup < 1.0f) {
			// Buildup grows by 0.06 per delta unit and is clamped at 1, so it takes about 17 units
			// to get there.
			buildup += (thread.delta*0.06);
		} else {
			buildup=1.0f;
		}
	}
	
	private void repositionBubble(boolean right) {
		if (right) {
			x = rightEdge;
		} else {
			x = leftEdge;
		}
		
		// A wrapped bubble gets a random depth in [minSize, 1), a new speed and a random fraction
		// of its mass, and shows at full buildup instead of scaling in.
		z = minSize + random.nextFloat() * (1f - minSize);
		vY += (-0.5f + random.nextFloat()) * maxSpeed;
		vX = (-0.5f + random.nextFloat()) * maxSpeed;
		mass *= random.nextFloat();
		kill = false;
		death=1000000000;
		buildup=1;
	}
	
	public final void burstBubble() {
		// Bursting only marks the bubble and damps its motion; the respawn still waits for the
		// kill timer in move.
		kill = true;
		aX*=0.1f;
		vX*=0.6f;
		aY*=0.1f;
		vY*=0.3f;
		vZ*=0.3f;
		aZ*=0.3f;
	}
}
