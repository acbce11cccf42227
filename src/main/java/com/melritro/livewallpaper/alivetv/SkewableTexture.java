/*
 * A Texture whose setSkew clamps the skew to ±maxSkew and writes it into vertex buffer entries 0
 * and 6, with one of them offset by the stored width.
 */
package com.melritro.livewallpaper.alivetv;

public final class SkewableTexture extends Texture {

	private float leveys, korkeus;
	public static float skewMultiplier, maxSkew;
	private boolean mirror = false;
	
	private SkewableTexture(int[] _data, float width, float height) {
		super(_data, width, height, false);
		
		leveys = width; korkeus = height;
		mirror = false;
	}
	
	public SkewableTexture(int[] _data, float width, float height, byte z) {
		this(_data, width, height);
	}
	
	public final void setSkew(float skew)
	{
		
		if(skew > maxSkew) skew = maxSkew;
		else if(skew < -maxSkew) skew = -maxSkew;
		
		// Mirroring swaps which of the two entries gets the width added.
		if(!mirror)
		{
				vertices.put(0, skew);
				vertices.put(6, skew + leveys);
		}
		else
		{

				vertices.put(0, leveys + skew);
				vertices.put(6, skew);		
		}
	}

}
