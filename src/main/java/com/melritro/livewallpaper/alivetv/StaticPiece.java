/*
 * Holds a 2D position for subclasses; the no-argument constructor leaves it at 0,0.
 */
package com.melritro.livewallpaper.alivetv;

public class StaticPiece {
	protected float x;
	protected float y;
	
	public StaticPiece() {
		
	}
	
	public StaticPiece(final float x, final float y) {
		this.x = x;
		this.y = y;		
	}
		
}
