/*
 * Clamps into [minValue, maxValue]; clamp(12, 0, 10) gives 10 and clamp(-3, 0, 10) gives 0.
 */
package eu.oblalix.toolkit.util;

public class MathUtils {
    public static int clamp(int value, int minValue, int maxValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }

    public static float clamp(float value, float minValue, float maxValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }
}
