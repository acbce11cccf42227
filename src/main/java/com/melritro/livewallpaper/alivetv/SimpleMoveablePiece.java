/*
 * A StaticPiece that also carries a horizontal speed vX and a type code, which is narrowed to a
 * byte when stored.
 */
package com.melritro.livewallpaper.alivetv;

public class SimpleMoveablePiece extends StaticPiece
{
	protected float vX;
	protected byte type;
	
	public SimpleMoveablePiece()
	{
	}
	
    public SimpleMoveablePiece(float x, float y, float _vX, int type)
    {
    	super(x, y);
        this.type = (byte) type;
    	this.vX = _vX;
    }
}
