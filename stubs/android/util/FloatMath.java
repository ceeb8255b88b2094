/*
 * Stand-in for android.util.FloatMath, which the Android SDK 35 jar no longer has: the float
 * square root, sine and cosine that the project calls, computed with java.lang.Math.
 */
package android.util;

public final class FloatMath {
    private FloatMath() {
    }

    public static float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    public static float sin(float angle) {
        return (float) Math.sin(angle);
    }

    public static float cos(float angle) {
        return (float) Math.cos(angle);
    }
}
