/*
 * Stand-in for Google's map library (com.google.android.maps), which no registry serves in a
 * form that runs: only the members this app calls, with no tiles, network or renderer behind
 * them. An Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity
{
	protected abstract boolean isRouteDisplayed();
}
