// Stand-in for Fabric's crash reporting set-up: there is no report server here, so it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
