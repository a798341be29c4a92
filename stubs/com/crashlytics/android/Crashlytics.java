// Stand-in for Crashlytics (not served by any registry, and needs keys Fabric's Gradle plugin
// injects): the Kit App gives to Fabric.with; it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
