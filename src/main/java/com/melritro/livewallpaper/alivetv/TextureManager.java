package com.melritro.livewallpaper.alivetv;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Class responsible for the loading and binding of OpenGL textures.
 * 
 * loadTextureAtlas takes a raw resource id, reads the image and uploads it as a texture atlas.
 * setTexture points OpenGL to the vertices & texture coordinates of a Texture,
 * and prepares the library for drawing it.
 */
public final class TextureManager {

	/**
	 * The resource object used to load textures. Set to null when killing.
	 */
	private Resources res;
	
	/**
	 * The GL graphics object used to draw our textures.
	 * Call {@link TextureManager#kill()} to release this object to prevent leaks
	 */
	private GL10 gl;
	
	/**
	 * IndexBuffer indexing the vertices/texCoords of a texture as two triangles. Needed to draw things. 
	 */
	private static ByteBuffer indexBuffer;
	
	/**
	 * Size of the most recently loaded texture atlas in pixels.
	 */
	public static float tAtlasWidth, tAtlasHeight;
	
	/**
	 * Default constructor that sets up any resources needed to load our textures
	 */
	public TextureManager(GL10 gl, Resources res) 
	{
		this.gl = gl;
		this.res = res;
		
		// Corners 0,1,2 and 0,2,3 form two triangles that cover the quad in Texture's vertex
		// order.
		byte indices[] = { 0,1,2,0,2,3};
		// indexBuffer is static and rebuilt by each new manager, and draw reads it without an
		// instance. Single bytes need no byte order.
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		indexBuffer.position(0);
	}
	
	/**
	 * Clears resources taken by this class. Object is not usable after calling kill() - prepares
	 * the object for GC.
	 */
	public final void kill()
	{
		res = null;
		gl = null;
	}

	/**
	 * Sets a texture to be drawn when called with the {@link TextureManager#draw(GL10)} function.
	 * 
	 * @param tex Texture object to be rendered onto the screen.
	 */
	public final void setTexture(Texture tex) {
		//Point to our buffers
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tex.texCoords);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, tex.vertices);
	}
		
	
	/**
	 * Draws the texture set with setTexture onto the screen.
	 * Always call setTexture before calling draw.
	 */
	public static void draw(GL10 gl)
	{
		//draw the vertices as triangles, based on the Index Buffer information
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_BYTE, indexBuffer);
	}
		
	/**
	 * Loads a texture atlas into OpenGL and returns its texture id.
	 * 
	 * @param resourceID raw resource ID to read the image source from
	 */
	public final int loadTextureAtlas(int resourceID)
	{	
		Bitmap bitmap;
		InputStream is = res.openRawResource(resourceID);
		// The stream is closed in finally even if decoding throws, and close errors are ignored.
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch(IOException e) {
				//ignored
			}
		}
		
		// Sets the static atlas size that Texture constructors divide by, so Textures built after
		// this call map into this atlas.
		tAtlasWidth = bitmap.getWidth();
		tAtlasHeight = bitmap.getHeight();
		
		int result[] = new int[1];
		gl.glGenTextures(1, result, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, result[0]);
		// Linear filtering with no mipmaps.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels have been uploaded to GL by this point, so the bitmap's memory can be
		// released.
		bitmap.recycle();
		System.gc();
		return result[0];
	}
}
