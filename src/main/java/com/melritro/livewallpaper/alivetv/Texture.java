package com.melritro.livewallpaper.alivetv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad drawn from one region of the shared texture atlas, with vertex and texture-coordinate
 * buffers that OpenGL can read directly.
 */
public class Texture 
{
	/**
	 * Vertex float buffer, stores the vertices of the Texture.
	 * The vertices are formatted as follows:
	 * <br/> (0, 0), (0, y), (x, y), (x, 0)
	 */
	protected FloatBuffer vertices;
	/**
	 * Float buffer storing the texture coordinates of this Texture
	 * inside the texture atlas.
	 */
	protected FloatBuffer texCoords;
	
	/**
	 * The Width of the Texture as drawn
	 */
	protected final float leveys;
	
	/**
	 * The Height of the Texture as drawn
	 */
	protected final float korkeus;
	
	/**
	 * Creates a Texture from a region of the texture atlas.
	 * 
	 * @param tPos [x, y, width, height] of the region in the atlas, stored in an int array
	 */
	public Texture(int[] tPos, float leveys, float korkeus)
	{
		this(tPos, leveys, korkeus, false);
	}
	/**
	 * Creates a Texture from a region of the texture atlas.
	 * 
	 * @param tPos [x, y, width, height] of the region in the atlas, stored in an int array
	 * @param flipped whether the Texture is to be mirrored horizontally or not
	 */
	public Texture(int[] tPos, float leveys, float korkeus, boolean flipped)
	{	
		this.leveys = leveys;
		this.korkeus = korkeus;
		// Divides by the size of the most recently loaded atlas, so that atlas must be loaded
		// first. For example, tPos {64, 0, 32, 16} in a 256x256 atlas gives u from 0.25 to 0.375
		// and v from 0 to 0.0625. The corner order matches the vertices.
		float tCoords[] = {
				tPos[0] / TextureManager.tAtlasWidth, tPos[1] / TextureManager.tAtlasHeight,
				tPos[0] / TextureManager.tAtlasWidth, (tPos[1] + tPos[3]) / TextureManager.tAtlasHeight, 
				(tPos[0] + tPos[2]) / TextureManager.tAtlasWidth,(tPos[1] + tPos[3]) / TextureManager.tAtlasHeight, 
				(tPos[0] + tPos[2]) / TextureManager.tAtlasWidth, tPos[1] / TextureManager.tAtlasHeight};
		
			
		// Direct buffer in native byte order with four bytes per float, which the GL pointer calls
		// read in place.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(tCoords.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoords = byteBuffer.asFloatBuffer();
		texCoords.put(tCoords);
		texCoords.position(0);
		float vCoords[] = new float[8];
		if(!flipped)
		{
			
				vCoords[0] = 0.0f; vCoords[1] = 0.0f;
				vCoords[2] = 0.0f; vCoords[3] = korkeus;
				vCoords[4] = leveys; vCoords[5] = korkeus;
				vCoords[6] = leveys; vCoords[7] = 0.0f;	
				
		}
		else
		{
			// Mirroring swaps the x values, so the region's left edge lands on the right.
			vCoords[0] = leveys; vCoords[1] = 0.0f;
			vCoords[2] = leveys; vCoords[3] = korkeus;
			vCoords[4] = 0.0f; vCoords[5] = korkeus;
			vCoords[6] = 0.0f; vCoords[7] = 0.0f;
		}
		
		byteBuffer = ByteBuffer.allocateDirect(vCoords.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertices = byteBuffer.asFloatBuffer();
		vertices.put(vCoords);
		vertices.position(0);
	}
	
	// Repeats the texture coordinates 100 times for batched drawing
	public final void prepareForBatch()
	{
		// Only texCoords is repeated; vertices stays a single quad.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(texCoords.capacity() * 4 * 100);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer tempBuffer = byteBuffer.asFloatBuffer();
		for(int i = 0; i < 100; i++)
		{
			tempBuffer.put(texCoords);
			// put drains the source, so its position is rewound before each copy.
			texCoords.position(0);
		}
		tempBuffer.position(0);
		texCoords = tempBuffer;
	}
}
