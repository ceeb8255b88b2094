package com.zenvero.engine2d.graphics.drawable;

import com.zenvero.engine2d.graphics.Texture;
import com.zenvero.engine2d.math.Transform;

import javax.microedition.khronos.opengles.GL10;

import static javax.microedition.khronos.opengles.GL10.*;

/**
 * Draws a textured quad from the shared mesh buffer, either a whole texture or a region of an
 * atlas.
 */
public class Sprite extends Drawable {

    public Sprite(final String assetName, Texture texture, int width, int height) {
        // Save asset name
        name = assetName;
        this.texture = texture;
        mTextureIsAtlas = false;
        mIsRotated = false; // Texture atlas specific.
        mAtlasX = mAtlasY = 0; // Texture atlas specific.
        this.width = width;
        this.height = height;

        buildMeshBuffer();
    }

    public Sprite(final String assetName, Texture atlas, int spriteX, int spriteY, int spriteWidth, int spriteHeight, boolean isRotated) {
        // Save asset name
        name = assetName;
        texture = atlas;
        mTextureIsAtlas = true; // Texture atlas specific.
        mIsRotated = isRotated; // Texture atlas specific.
        mAtlasX = spriteX; // Texture atlas specific.
        mAtlasY = spriteY; // Texture atlas specific.
        width = spriteWidth;
        height = spriteHeight;

        buildMeshBuffer();
    }

    // Copy sprite into a newly allocated mesh buffer
    public Sprite(Sprite spr) {
        // Save asset name
        this.name = spr.name;
        this.texture = spr.texture;
        this.mTextureIsAtlas = spr.mTextureIsAtlas;
        this.mIsRotated = spr.mIsRotated;
        this.mAtlasX = spr.mAtlasX;
        this.mAtlasY = spr.mAtlasY;
        this.width = spr.width;
        this.height = spr.height;

        // The vertex data is copied rather than rebuilt, so any scaling already applied to spr is
        // kept.
        mBufferPos = AllocateMemory(16 * 4);

        // Copy mesh data
        for (int i = 0; i < 64; i+=4)
            mBuffer.putFloat(mBufferPos + i, mBuffer.getFloat(spr.mBufferPos + i));
    }

    /**
     * Reuses this sprite's existing buffer block; no allocation or free takes place.
     */
    public void copy(Sprite spr) {
        // Save asset name
        this.name = spr.name;
        this.texture = spr.texture;
        this.mTextureIsAtlas = spr.mTextureIsAtlas;
        this.mIsRotated = spr.mIsRotated;
        this.mAtlasX = spr.mAtlasX;
        this.mAtlasY = spr.mAtlasY;
        this.width = spr.width;
        this.height = spr.height;

        // Copy mesh data
        for (int i = 0; i < 64; i+=4)
            mBuffer.putFloat(mBufferPos + i, mBuffer.getFloat(spr.mBufferPos + i));
    }

    /**
     * The sprite must not be drawn after release, because its block can be handed to another mesh.
     */
    public void release() {
        name = null;
        texture = null;
        FreeMemory(mBufferPos);
    }

    public void draw(Transform transform, GL10 gl) {
        gl.glLoadIdentity();
        if (mIsRotated) {
            // Atlas correction. If the sprite is rotated we have to apply an extra transformation. Currently this only
            // happens when the texture atlas is being used.
            gl.glRotatef(transform.rot, 0.f, 0.f, 1.f); // Rotation is produced around z axis.
            // Adding width and rotating by 90 degrees turns a sideways-packed atlas region
            // upright. The result keeps its width along x.
            gl.glTranslatef(transform.x + width, transform.y, 0.f);
            gl.glRotatef(90.f, 0.f, 0.f, 1.f); // Compensation
        }
        else {
            gl.glRotatef(transform.rot, 0.f, 0.f, 1.f); // Rotation is produced around z axis.
            gl.glTranslatef(transform.x, transform.y, 0.f);
        }
        // Relies on SetGLArrays having set texture-coordinate pointers and on texturing being
        // enabled.
        gl.glDrawArrays(GL_TRIANGLE_STRIP, mBufferPos >> 4, 4);
    }

    /**
     * Scaling only rewrites positions; texture coordinates stay the same, so the same region is
     * stretched. Factors add up over repeated calls.
     */
    public void scale(float scaleX, float scaleY) {
        width *= scaleX;
        height *= scaleY;

        if (mIsRotated) {
            // When rotated, the mesh x extent is height and the y extent is width, matching
            // buildMeshBuffer.
            mBuffer.putFloat(mBufferPos + 16, height); // Texture atlas specific.
            mBuffer.putFloat(mBufferPos + 36, width); // Texture atlas specific.
            mBuffer.putFloat(mBufferPos + 48, height); // Texture atlas specific.
            mBuffer.putFloat(mBufferPos + 52, width); // Texture atlas specific.
        }
        else {
            mBuffer.putFloat(mBufferPos + 16, width);
            mBuffer.putFloat(mBufferPos + 36, height);
            mBuffer.putFloat(mBufferPos + 48, width);
            mBuffer.putFloat(mBufferPos + 52, height);
        }
    }

    private void buildMeshBuffer() {
        // Calculate texture coordinates
		float tu0 = 0.f, tu1 = 1.f, tv0 = 0.f, tv1 = 1.f, w, h;
		// A rotated atlas region is stored with width and height swapped, so the mesh uses the
		// swapped size.
		if (mIsRotated) {
			w = height; // Texture atlas specific.
			h = width;  // Texture atlas specific.
		}
		else {
			w = width;  // Texture atlas specific.
			h = height; // Texture atlas specific.
		}
		if (mTextureIsAtlas)
		{
			// Pixel rectangle to 0..1 UV, e.g. x 64 of width 256 in a 256-pixel texture gives tu0
			// 0.25 and tu1 0.5.
			tu0 = mAtlasX / (float)texture.width; // Texture atlas specific.
			tu1 = (mAtlasX + w) / (float)texture.width; // Texture atlas specific.
			tv0 = mAtlasY / (float)texture.height; // Texture atlas specific.
			tv1 = (mAtlasY + h) / (float)texture.height; // Texture atlas specific.
		}

        // Build mesh
		mBufferPos = AllocateMemory(16 * 4);

		mBuffer.putFloat(mBufferPos, 0.f);
		mBuffer.putFloat(mBufferPos + 4, 0.f);
		// V is flipped (tv1 at the bottom) because bitmap rows start at the top.
		mBuffer.putFloat(mBufferPos + 8, tu0); // Lower left corner
        mBuffer.putFloat(mBufferPos + 8 + 4, tv1);

		mBuffer.putFloat(mBufferPos + 16, w);
		mBuffer.putFloat(mBufferPos + 16 + 4, 0.f);
		mBuffer.putFloat(mBufferPos + 16 + 8, tu1);  // Lower right corner
        mBuffer.putFloat(mBufferPos + 16 + 12, tv1);

		// The x of the upper left corner is not written here and keeps whatever the block held
		// before.
		mBuffer.putFloat(mBufferPos + 32 + 4, h);
		mBuffer.putFloat(mBufferPos + 32 + 8, tu0); // Upper left corner
        mBuffer.putFloat(mBufferPos + 32 + 12, tv0);

		mBuffer.putFloat(mBufferPos + 48, w);
		mBuffer.putFloat(mBufferPos + 48 + 4, h);
		mBuffer.putFloat(mBufferPos + 48 + 8, tu1); // Upper right corner
        mBuffer.putFloat(mBufferPos + 48 + 12, tv0);
    }

    public String name; // The asset name
    public float width, height;
    private int mBufferPos;

    // Atlas info
    public Texture texture; // Texture atlas specific.
    private boolean mTextureIsAtlas; // Texture atlas specific.
    private boolean mIsRotated; // Texture atlas specific.
    private int mAtlasX, mAtlasY; // Texture atlas specific.
}
