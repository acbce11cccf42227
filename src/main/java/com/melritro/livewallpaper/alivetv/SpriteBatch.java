/*
 * Draws up to 100 textured quads per glDrawElements call, using OpenGL ES 1.x client arrays. The
 * initializer builds a shared index buffer with two triangles per quad, plus a direct vertex
 * buffer. Each drawBatch fills vertexData with four corners per sprite, copies them into vertices
 * and draws with the texture's texCoords. One overload draws live bubbles with a single texture;
 * the other draws clouds in four passes, one per type.
 */
package com.melritro.livewallpaper.alivetv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class SpriteBatch {
	
	/**
	 * Static but assigned in the instance initializer, so each new instance replaces these shared
	 * buffers.
	 */
	private static ShortBuffer indexBuffer;
	private static FloatBuffer vertices;
	/**
	 * Room for 100 sprites at 4 corners of 2 floats, so at most 100 sprites can be drawn per pass.
	 */
	private float[] vertexData = new float[100*4*2];
	private int actualCount;
	private int indx;
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	private float zoomX;
	private float zoomY;
	private float buildup;
	
	{
		final short[] indices = new short[100*6];
		short indexCount = 0;
		// Quad k uses vertices 4k..4k+3 as triangles (0,1,2) and (0,2,3); e.g. the second quad
		// gives 4,5,6,4,6,7.
		for(int indexIndex = 0; indexIndex < indices.length; indexIndex+= 6,indexCount = (short) (indexCount+4))
		{
			 indices[indexIndex] = indexCount;
	         indices[indexIndex+1] = (short) (indexCount+1);
	         indices[indexIndex+2] = (short)(indexCount+2);
	         indices[indexIndex+3] = indexCount;
	         indices[indexIndex+4] = (short)(indexCount+2);
	         indices[indexIndex+5] = (short)(indexCount+3);
	        
		}	
		
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(indices.length * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = byteBuffer.asShortBuffer();
		indexBuffer.put(indices);
		indexBuffer.position(0);
		// 4 vertices or sprite, 2 components per vec2 with 4 bytes per float.
		byteBuffer = ByteBuffer.allocateDirect(vertexData.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertices = byteBuffer.asFloatBuffer();
	}

	public final void drawBatch(GL10 gl, Texture texture, Bubble[] bubbles, int count)
	{
		indx = 0;
		actualCount = 0;
		

		for(int i = 0; i<count; i++)
		{
			if (!bubbles[i].kill){
				zoomX = Bubble.size * bubbles[i].z;
				// A buildup below 1 shrinks the square evenly toward its centre: with zoomX 40 and
				// buildup 0.5 the inset is 10, so the quad spans x+10 to x+30.
				buildup = zoomX * (1f-bubbles[i].buildup) * 0.5f;
				x1 = bubbles[i].x + buildup;
				y1 = bubbles[i].y + buildup;
				x2 = x1 + zoomX - buildup * 2f;
				y2 = y1 + zoomX - buildup * 2f;
				// Corners are written as (x1,y1), (x1,y2), (x2,y2), (x2,y1), which the 0-1-2 and
				// 0-2-3 index pattern splits into two triangles.
				vertexData[indx++] = x1; //TX1
				vertexData[indx++] = y1; //TY1
				vertexData[indx++] = x1; //TX1
				vertexData[indx++] = y2; //TY2
				vertexData[indx++] = x2; //TX2
				vertexData[indx++] = y2; //TY2
				vertexData[indx++] = x2; //TX2
				vertexData[indx++] = y1; //TY1
				actualCount++;
			}
		}	
		// Only the first indx floats are copied, and actualCount*6 indices limit the draw to the
		// quads written, so killed bubbles leave no gaps.
		vertices.rewind();
		vertices.put(vertexData, 0, indx);
		vertices.position(0);
	
		gl.glLoadIdentity();
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture.texCoords);
		gl.glDrawElements(GL10.GL_TRIANGLES, actualCount * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		
	}
	
	public final void drawBatch(GL10 gl, Texture[] texture, Cloud[] clouds, int count)
	{
		// One pass per cloud type 0..3, each with its own texture, so clouds with any other type
		// are not drawn. A type with no clouds still issues a draw with zero indices.
		for (int type=0; type<4; type++) {
			indx = 0;
			actualCount = 0;
			
			for(int i = 0; i<count; i++)
			{
				if (clouds[i].type == type){
					// size scales the texture's leveys and korkeus separately, so each quad keeps
					// that texture's proportions.
					zoomX = texture[type].leveys * clouds[i].size;
					zoomY = texture[type].korkeus * clouds[i].size;
					x1 = clouds[i].x;
					y1 = clouds[i].y;
					x2 = x1 + zoomX;
					y2 = y1 + zoomY;
					vertexData[indx++] = x1; //TX1
					vertexData[indx++] = y1; //TY1
					vertexData[indx++] = x1; //TX1
					vertexData[indx++] = y2; //TY2
					vertexData[indx++] = x2; //TX2
					vertexData[indx++] = y2; //TY2
					vertexData[indx++] = x2; //TX2
					vertexData[indx++] = y1; //TY1
					actualCount++;
				}
			}
			
			vertices.rewind();
			vertices.put(vertexData, 0, indx);
			vertices.position(0);
		
			gl.glLoadIdentity();
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texture[type].texCoords);
			
			gl.glDrawElements(GL10.GL_TRIANGLES, actualCount * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		}
		
	}
	
	
}
