/*
 * Packs and unpacks 32-bit pixels that keep red in the low byte, then green, then blue, with alpha
 * in the top byte. The float variants map each 0–255 channel to 0–1 and back. Both Lerp functions
 * split two pixels into channels, blend each channel on its own, then repack the result through
 * Rgb or Argb.
 */
package com.zenvero.engine2d.graphics;

/*
 * pixel (32 bit): [AlphaBlueGreenRed]
 */
public final class Color {
    // Functions for unpacking.
    static public int GetAlpha(int pixel) {
        // The unsigned shift keeps alpha in 0–255 when the top bit is set: 0xFF000000 >>> 24 gives
        // 255, but >> would give -1.
        return pixel >>> 24;
    }

    static public int GetBlue(int pixel) {
        return (pixel & 0xFF0000) >> 16;
    }

    static public int GetGreen(int pixel) {
        return (pixel & 0x00FF00) >> 8;
    }

    static public int GetRed(int pixel) {
        return pixel & 0x0000FF;
    }

    static public float GetNormalizedAlpha(int pixel) {
        return (pixel >>> 24) / 255f;
    }

    static public float GetNormalizedBlue(int pixel) {
        return ((pixel & 0xFF0000) >> 16) / 255f;
    }

    static public float GetNormalizedGreen(int pixel) {
        return ((pixel & 0x00FF00) >> 8) / 255f;
    }

    static public float GetNormalizedRed(int pixel) {
        return (pixel & 0x0000FF) / 255f;
    }

    // Functions for packing.
    static public int Rgb(int red, int green, int blue) {
        // Alpha is forced to 255. The channels are ORed without masking, so each must already be
        // within 0–255 to stay in its own byte.
        return 0xff000000 | blue << 16 | green << 8 | red;
    }

    static public int Argb(int alpha, int red, int green, int blue) {
        return alpha << 24 | blue << 16 | green << 8 | red;
    }

    static public int Rgb(float red, float green, float blue) {
        // Inputs are expected in 0–1. The cast truncates, so 1.0 becomes 255 and 0.5 becomes 127
        // (127.5 rounded down).
        return 0xff000000 | ((int)(blue*255)<<16) | ((int)(green*255)<<8) | (int)(red*255);
    }

    static public int Argb(float alpha, float red, float green, float blue) {
        return ((int)(alpha*255)<<24) | ((int)(blue*255)<<16) | ((int)(green*255)<<8) | (int)(red*255);
    }

    /**
     * Only the colour channels are blended, and Rgb makes the result fully opaque. For example,
     * red 0 and red 255 at alpha 0.5 give 0 + 255*0.5 = 127.5, which truncates to 127.
     */
    static public int LerpRGB(int pixel1, int pixel2, float alpha) {
        // An alpha outside (0, 1) returns the matching endpoint pixel unchanged, including its own
        // alpha byte.
        if (alpha <= 0.f) {
            return pixel1;
        }
        else if (alpha >= 1.f) {
            return pixel2;
        }
        else {
            int b1 = (pixel1 & 0xFF0000) >> 16;
            int g1 = (pixel1 & 0x00FF00) >> 8;
            int r1 = pixel1 & 0x0000FF;

            int b2 = (pixel2 & 0xFF0000) >> 16;
            int g2 = (pixel2 & 0x00FF00) >> 8;
            int r2 = pixel2 & 0x0000FF;

            int b = (int)(b1 + (b2-b1)*alpha);
            int g = (int)(g1 + (g2-g1)*alpha);
            int r = (int)(r1 + (r2-r1)*alpha);

            return Rgb(r, g, b);
        }
    }

    static public int Lerp(int pixel1, int pixel2, float alpha) {
        if (alpha <= 0.f) {
            return pixel1;
        }
        else if (alpha >= 1.f) {
            return pixel2;
        }
        else {
            // The unsigned shift keeps both alpha values in 0–255, so the blend works on
            // non-negative numbers.
            int a1 = pixel1 >>> 24;
            int b1 = (pixel1 & 0xFF0000) >> 16;
            int g1 = (pixel1 & 0x00FF00) >> 8;
            int r1 = pixel1 & 0x0000FF;

            int a2 = pixel2 >>> 24;
            int b2 = (pixel2 & 0xFF0000) >> 16;
            int g2 = (pixel2 & 0x00FF00) >> 8;
            int r2 = pixel2 & 0x0000FF;

            int a = (int)(a1 + (a2-a1)*alpha);
            int b = (int)(b1 + (b2-b1)*alpha);
            int g = (int)(g1 + (g2-g1)*alpha);
            int r = (int)(r1 + (r2-r1)*alpha);

            return Argb(a, r, g, b);
        }
    }
}
