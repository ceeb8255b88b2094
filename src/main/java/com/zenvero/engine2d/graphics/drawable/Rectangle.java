/*
 * Stores a solid or gradient-coloured quad as four vertices in the shared Drawable buffer. It
 * draws the quad as a triangle strip, with colours blended between the corners. The constructors
 * record the size and corner colours, then reserve and fill 64 bytes. release frees those bytes.
 */
package com.zenvero.engine2d.graphics.drawable;

import com.zenvero.engine2d.math.Transform;

import javax.microedition.khronos.opengles.GL10;

import static javax.microedition.khronos.opengles.GL10.*;

public class Rectangle extends Drawable {
    public Rectangle(final String assetName, int width, int height, int color) {
        // Save asset name
        name = assetName;
        this.width = width;
        this.height = height;
        // One colour on all four corners gives a uniform fill.
        colorUL = colorUR = colorBL = colorBR = color;

        buildMeshBuffer();
    }

    /**
     * The corner colours are taken clockwise from the upper left: UL, UR, BR, BL.
     */
    public Rectangle(final String assetName, int width, int height, int colorUL, int colorUR, int colorBR, int colorBL) {
        // Save asset name
        name = assetName;
        this.width = width;
        this.height = height;
        this.colorUL = colorUL;
        this.colorUR = colorUR;
        this.colorBL = colorBL;
        this.colorBR = colorBR;

        buildMeshBuffer();
    }

    public void release() {
        name = null;
        // After this call the block can be handed to another drawable, so this rectangle must not
        // be drawn again.
        FreeMemory(mBufferPos);
    }

    public void draw(Transform transform, GL10 gl) {
        gl.glShadeModel(GL_SMOOTH);
	    gl.glDisable(GL_TEXTURE_2D);
	    gl.glDisableClientState(GL_TEXTURE_COORD_ARRAY);
	    gl.glEnableClientState(GL_COLOR_ARRAY);

        gl.glLoadIdentity();
        // The rotation is multiplied in before the translation, so it also turns the translated
        // position: the quad rotates about the view origin, not about its own corner.
        gl.glRotatef(transform.rot, 0.f, 0.f, 1.f); // Rotation is produced around z axis.
        gl.glTranslatef(transform.x, transform.y, 0.f);
        // Each vertex is 16 bytes, so shifting the byte offset right by 4 gives the first vertex
        // index. For example, offset 128 gives vertex 8. This relies on SetGLArrays having pointed
        // the arrays at offset 0.
        gl.glDrawArrays(GL_TRIANGLE_STRIP, mBufferPos >> 4, 4);

	    // Puts back the textured, flat-shaded state that other drawables expect.
	    gl.glDisableClientState(GL_COLOR_ARRAY);
	    gl.glEnableClientState(GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL_TEXTURE_2D);
        gl.glShadeModel(GL_FLAT);
    }

    private void buildMeshBuffer() {
        // Build mesh
		mBufferPos = AllocateMemory(16 * 4);

		// The strip order LL, LR, UL, UR forms two triangles that cover the rectangle.
		mBuffer.putFloat(mBufferPos, 0.f); // Lower left corner
        mBuffer.putFloat(mBufferPos + 4, 0.f);
        // The int is written in native byte order, so on a little-endian device red is the first
        // byte the colour array reads.
        mBuffer.putInt(mBufferPos + 8, colorBL);

        mBuffer.putFloat(mBufferPos + 16, width); // Lower right corner
        mBuffer.putFloat(mBufferPos + 16 + 4, 0.f);
        mBuffer.putInt(mBufferPos + 16 + 8, colorBR);

        mBuffer.putFloat(mBufferPos + 32, 0.f); // Upper left corner
        mBuffer.putFloat(mBufferPos + 32 + 4, height);
        mBuffer.putInt(mBufferPos + 32 + 8, colorUL);

        mBuffer.putFloat(mBufferPos + 48, width); // Upper right corner
        mBuffer.putFloat(mBufferPos + 48 + 4, height);
        mBuffer.putInt(mBufferPos + 48 + 8, colorUR);
    }

    public String name; // The asset name
    /**
     * These are read only while the mesh is built, so changing them later does not resize the
     * drawn quad.
     */
    public float width, height;
    public int colorUL, colorUR, colorBL, colorBR;
    private int mBufferPos;
}
