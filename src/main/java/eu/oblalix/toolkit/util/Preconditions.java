/*
 * Null checks that throw AssertionError; checkNotNull(x, "adapter") on null gives the message
 * "adapter is null".
 */
package eu.oblalix.toolkit.util;

public final class Preconditions {
    public static void checkNotNull(Object object) {
        if (object == null) {
            throw new AssertionError("Object is null");
        }
    }

    public static void checkNotNull(Object object, String objectVariableName) {
        if (object == null) {
            throw new AssertionError(objectVariableName + " is null");
        }
    }
}
