// Stand-in for the host (Minecraft): the math helpers the mod calls.
package net.minecraft.util;

public class Mth {
    public static double m_14008_(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
    public static float m_14036_(float value, float min, float max) { return value < min ? min : Math.min(value, max); }

    /** Wraps degrees into [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0f;
        if (d >= 180.0f) d -= 360.0f;
        if (d < -180.0f) d += 360.0f;
        return d;
    }

    public static float m_14179_(float delta, float start, float end) { return start + delta * (end - start); }
}
