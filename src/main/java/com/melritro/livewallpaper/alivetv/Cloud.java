/*
 * Moves a cloud sideways each step and, when it passes either edge, brings it back at the opposite
 * edge with a new height, type, size and speed. The static bounds and speeds must be set before
 * move runs.
 */
package com.melritro.livewallpaper.alivetv;

/**
 * Normal moveable piece that has stuff like dynamics needed for cloud
 * simulation
 */
public final class Cloud extends SimpleMoveablePiece {

	public static float maxSpeed;
	public static float minSpeed;
	public static short rightEdge;
	public static short leftEdge;
	public static short top;
	public static short bottom;
	protected float size;
	
	public Cloud(){};
	public Cloud(float xIn, float yIn, float vXIn, int typeIn) {
		super(xIn, yIn, vXIn, typeIn);
		size = 0.3f + XORRandom.nextFloat();
	}

	/*
	 * Moves the whole cloud
	 */
	public final void move(MainThread thread) {
		// The scroll offset is added without delta scaling, while vX is scaled by delta.
		x += ((thread.baseOffset + vX * thread.delta));
		if (x > rightEdge) {
			x = leftEdge;
			y = (int) (bottom - XORRandom.expRandom()
					* bottom + top);
			type = (byte)XORRandom.nextInt(4);
			// Higher clouds come back larger and faster: y at top gives size 1.5 at full speed,
			// and y at top+bottom gives size 0.5 at 0.3 of it.
			size = (1.5f-(y-top) / bottom);
			vX = (thread.random.nextFloat() * maxSpeed + minSpeed) * (1f-(y-top) / bottom * 0.7f);
		} else if (x < leftEdge) {
			x = rightEdge;
			y = (int) (bottom - XORRandom.expRandom()
					* bottom + top);
			type = (byte) XORRandom.nextInt(4);
			size = (1.5f-(y-top) / bottom);
			vX = (thread.random.nextFloat() * maxSpeed + minSpeed) * (1f-(y-top) / bottom * 0.7f);
		}
	}
}
