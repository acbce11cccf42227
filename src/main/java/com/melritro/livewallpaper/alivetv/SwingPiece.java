/*
 * Adds swing_off plus double swing, accSwing and velocity fields to StaticPiece; the two-argument
 * constructor sets y and swing_off and fixes x at 0.
 */
package com.melritro.livewallpaper.alivetv;

public class SwingPiece extends StaticPiece {
	
	protected float swing_off;
	protected double swing;
	protected double accSwing;
	protected double velocity;
	
	public SwingPiece() {
		
	}
	
	public SwingPiece(final float y, final float swing_off) {
		super(0, y);
		this.swing_off = swing_off;
	}
	
}
