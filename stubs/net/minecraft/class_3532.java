// Stand-in for Minecraft (not served here): angle maths.
package net.minecraft;

public class class_3532 {
    public static float method_15393(float degrees) {
        return (float) method_15338(degrees);
    }

    /** Wraps an angle in degrees into -180 (inclusive) .. 180 (exclusive). */
    public static double method_15338(double degrees) {
        double wrapped = degrees % 360.0;
        if (wrapped >= 180.0) wrapped -= 360.0;
        if (wrapped < -180.0) wrapped += 360.0;
        return wrapped;
    }
}
