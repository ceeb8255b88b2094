/*
 * Checks the engine's float helpers, the 2D Transform and the packed colour helpers with fixed
 * inputs and exact expected results.
 */
package com.zenvero.math;

import static org.junit.Assert.assertEquals;

import com.zenvero.engine2d.graphics.Color;
import com.zenvero.engine2d.math.Transform;

import org.junit.Test;

public class MathTest {
    @Test
    public void lerpClampAndDistance() {
        // Lerp clamps t to 0..1, so 2 gives 10 and NaN gives 0. LerpNoClamp extrapolates to -10,
        // and InverseLerp(10, 50, 20) is (20 - 10) / 40 = 0.25.
        assertEquals(5f, Math.Lerp(0, 10, 0.5f), 0);
        assertEquals(10f, Math.Lerp(0, 10, 2f), 0);
        assertEquals(0f, Math.Lerp(0, 10, Float.NaN), 0);
        assertEquals(-10f, Math.LerpNoClamp(0, 10, -1f), 0);
        assertEquals(0.25f, Math.InverseLerp(10, 50, 20), 0);
        assertEquals(1f, Math.Clamp(0f, 1f, 1.5f), 0);
        assertEquals(0, Math.Clamp(0, 4, -1));
        assertEquals(3, Math.Clamp(0, 4, 3));
        // The points differ by 3 and 4, so the distance is 5 and its square 25.
        assertEquals(5f, Math.Distance(1, 1, 4, 5), 0);
        assertEquals(25f, Math.DistancePow2(1, 1, 4, 5), 0);
    }

    @Test
    public void transformTranslatesAlongItsRotatedAxes() {
        Transform t = new Transform(1, 0, 90);
        assertEquals(1f, t.x, 1e-6f);
        assertEquals(0f, t.y, 1e-6f);
        // translate moves along the rotated axes. At 180 degrees, 1 along x takes x from 1 to 0,
        // and the copy's 1 along y takes y to -1.
        t.rotate(90);
        assertEquals(180f, t.rot, 0);
        t.translate(1, 0);
        assertEquals(0f, t.x, 1e-6f);
        assertEquals(0f, t.y, 1e-6f);
        Transform copy = new Transform(t);
        copy.translate(0, 1);
        assertEquals(-1f, copy.y, 1e-6f);
        // identity resets rotation as well, so the translation is along the plain axes.
        t.identity();
        t.translate(2, 3);
        assertEquals(2f, t.x, 0);
        assertEquals(3f, t.y, 0);
    }

    @Test
    public void colorsPackAsAbgrAndBlend() {
        int c = Color.Argb(255, 173, 220, 229);
        // Alpha is in the top byte, then blue, green and red: 255, 229, 220, 173 pack as FF, E5,
        // DC, AD.
        assertEquals(0xFFE5DCAD, c);
        assertEquals(255, Color.GetAlpha(c));
        assertEquals(229, Color.GetBlue(c));
        assertEquals(173, Color.GetRed(c));
        // LerpRGB blends the colour channels only, so the second colour's alpha of 0 does not
        // matter; 127.5 truncates to 127. Lerp also blends alpha, from 0 to 255.
        assertEquals(Color.Rgb(127, 127, 127), Color.LerpRGB(Color.Rgb(0, 0, 0), Color.Argb(0, 255, 255, 255), 0.5f));
        assertEquals(Color.Argb(127, 0, 0, 0), Color.Lerp(0, Color.Argb(255, 0, 0, 0), 0.5f));
    }
}
