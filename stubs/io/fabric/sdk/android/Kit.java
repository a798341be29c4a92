// Stand-in for Fabric's Kit (Fabric is not served by any registry, and needs keys its Gradle
// plugin injects): the type Fabric.with takes.
package io.fabric.sdk.android;

/**
 * Declares no abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
