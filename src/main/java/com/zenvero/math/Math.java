/*
 * Provides stateless float helpers for degree and radian conversion, point distance, linear
 * interpolation and its inverse, and clamping of floats and ints.
 */
package com.zenvero.math;

import android.util.FloatMath;

/**
 * <strong>Math</strong> Contains various common math-related methods and constants.
 *
 */
public final class Math {
	public static final float PI = 3.14159265358979323846f;
	/**
	 * Multiplying degrees by this gives radians, so 180 degrees becomes PI.
	 */
	public static final float DEG2RAD = (PI / 180.0f);
	public static final float RAD2DEG = (180.0f / PI);
	
	public static float Distance(float x0, float y0, float x1, float y1) {
		final float xD = x0 - x1;
		final float yD = y0 - y1;
		
		return FloatMath.sqrt((xD * xD) + (yD * yD));
	}
	
	/**
	 * Skips the square root, so it is cheaper yet orders distances the same as Distance.
	 */
	public static float DistancePow2(float x0, float y0, float x1, float y1) {
		final float xD = x0 - x1;
		final float yD = y0 - y1;
		
		return (xD * xD) + (yD * yD);
	}
	
	public static float Lerp(float a, float b, float t) {
		// Lerp with clamping, returns parameter b if you use 1.0 or more for t
		if (t >= 1.0f) {
			return b;
		} else if (!(t > 0.0f)) {
			return a;
		}
		return a + ((b - a) * t);
	}
	
	public static float LerpNoClamp(float a, float b, float t) {
		// Lerp without clamp
		return a + ((b - a) * t);
	}

	public static float InverseLerp(float a, float b, float value) {
		// For a=2, b=6, value=4 this yields 0.5; a equal to b divides by zero.
		return (value - a)/(b - a);
	}

	public static float Clamp(float minvalue, float maxvalue, float value) {
		// The minimum is checked first, so if minvalue exceeds maxvalue, minvalue is returned.
		if (value <= minvalue) {
			return minvalue;
		} else if (value >= maxvalue) {
			return maxvalue;
		}
		return value;
	}

	public static int Clamp(int minvalue, int maxvalue, int value) {
		if (value <= minvalue) {
			return minvalue;
		} else if (value >= maxvalue) {
			return maxvalue;
		}
		return value;
	}
}
