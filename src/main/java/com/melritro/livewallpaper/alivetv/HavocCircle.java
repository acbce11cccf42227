package com.melritro.livewallpaper.alivetv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The pop of a burst bubble: an untextured ring around the origin, drawn as short line pieces
 * that break apart and fly outward as the bubble's kill timer runs down.
 */
final class HavocCircle {

	private final int points;
	private final float[] ring;
	private final float[] havoc;
	private final FloatBuffer vertices;

	/**
	 * @param radius radius of the intact ring
	 * @param points how many points make the ring; each two make one line piece
	 */
	public HavocCircle(float radius, int points) {
		this.points = points & ~1;
		ring = new float[this.points * 2];
		havoc = new float[this.points / 2];
		for (int i = 0; i < this.points; i++) {
			double angle = 2 * Math.PI * i / this.points;
			ring[i * 2] = (float) (Math.cos(angle) * radius);
			ring[i * 2 + 1] = (float) (Math.sin(angle) * radius);
		}
		// How far each piece flies by the end, in radii.
		for (int i = 0; i < havoc.length; i++)
			havoc[i] = XORRandom.nextFloat();
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(ring.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertices = byteBuffer.asFloatBuffer();
		vertices.put(ring);
		vertices.position(0);
	}

	/**
	 * @param death the bubble's kill timer, from 1000000000 at the burst down to 0
	 */
	public final void draw(GL10 gl, int death) {
		// 0 as the bubble bursts, 1 as it respawns
		float spread = 1f - death / 1000000000f;
		for (int i = 0; i < ring.length; i++)
			vertices.put(i, ring[i] * (1f + spread * havoc[i / 4]));
		// The texture coordinate pointer still holds a texture's few coordinates.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_LINES, 0, points);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}
}
