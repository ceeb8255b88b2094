package com.zenvero.engine2d.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import static javax.microedition.khronos.opengles.GL10.*;

/**
 * Holds a GL texture name, so it must be created and released on the thread that owns the GL
 * context.
 */
public class Texture {

    public String name; // The asset name
    public int glTextureId;
    public int width, height;

    public Texture(GL10 gl, final Context context, int resId, final String assetName) {
        // Save asset name
        name = assetName;

        // Create a OpenGL texture ID
        gl.glGenTextures(1, sTexIdWorkspace, 0);
        // The static workspace array is shared across instances, so this must not run on several
        // threads at once.
        glTextureId = sTexIdWorkspace[0];
        gl.glBindTexture(GL_TEXTURE_2D, glTextureId);

        // Linear filtering, clamped edges, texture replaces the fragment color
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, (float)GL_LINEAR);
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, (float)GL_LINEAR);
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, (float)GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, (float)GL_CLAMP_TO_EDGE);
        // With GL_REPLACE the vertex colour is ignored while texturing is on.
        gl.glTexEnvf(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_REPLACE);

        // Pull the bitmap
        Bitmap bitmap = loadBitmap(context, resId);

        width = bitmap.getWidth();
        height = bitmap.getHeight();

        // Width and height are read before recycle, because a recycled bitmap must not be used any
        // more.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0); // Upload the pixels to OpenGL
        bitmap.recycle(); // The bitmap is no longer needed
    }

    public void release(GL10 gl) {
        sTexIdWorkspace[0] = glTextureId;
        gl.glDeleteTextures(1, sTexIdWorkspace, 0);
        name = null;
    }

    /**
     * decodeStream returns null for data it cannot decode, and the constructor would then fail on
     * getWidth.
     */
    private Bitmap loadBitmap(final Context context, int resId) {
        Bitmap bitmap;
        // Pull the bitmap
        InputStream inputStream = context.getResources().openRawResource(resId);
        try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, null);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    // Workspace for storing the GL texture ID.
    private final static int[] sTexIdWorkspace = new int[1];
}
