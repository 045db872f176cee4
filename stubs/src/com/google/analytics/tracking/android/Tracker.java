// Stand-in for Google Analytics' com.google.analytics.tracking.android.Tracker (not served by any
// registry we reach): the app only names the type (Constants.mTrackers) and calls nothing on it.
package com.google.analytics.tracking.android;

public class Tracker {
}
