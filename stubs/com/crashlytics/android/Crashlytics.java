// Stand-in for the Crashlytics kit: there is no report server here, so it does nothing.
package com.crashlytics.android;

/**
 * The library class has static reporting methods; this stub declares none.
 */
public class Crashlytics {
}
