/*
 * Builds the settings screen as four tabs (general, location, motion and sound). Each tab hosts
 * its own preference activity, started from an Intent and labelled with a string-resource title
 * and a drawable icon.
 */
package com.jallavia;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
	TabActivity que contiene las pestañas de las preferencias
*/
public class SettingsSweet extends TabActivity
{   
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must contain the TabHost that getTabHost looks up, so it is set before that
		// call.
		setContentView(R.layout.settings);

		TabHost tabHost = getTabHost();

		// Tab 1
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tabs_general_title))
			.setIndicator(getString(R.string.tabs_general_title), getResources().getDrawable(R.drawable.tabs_general))
			.setContent(new Intent(this, PreferenceGeneral.class)));
		// Tab 2
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tabs_location_title))
			.setIndicator(getString(R.string.tabs_location_title), getResources().getDrawable(R.drawable.tabs_gps))
			.setContent(new Intent(this, PreferenceLocation.class)));
        // Tab 3
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tabs_motion_title))
			.setIndicator(getString(R.string.tabs_motion_title), getResources().getDrawable(R.drawable.tabs_motion))
			.setContent(new Intent(this, PreferenceMotion.class)));
		// Tab 4
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tabs_sound_title))
			.setIndicator(getString(R.string.tabs_sound_title), getResources().getDrawable(R.drawable.tabs_sound))
			.setContent(new Intent(this, PreferenceSound.class)));
	}
	
	@Override
    protected void onPause()
    {
		super.onPause();
    	
    	// Finishing on every pause means the settings screen never stays in the back stack, so
    	// returning to it always builds the tabs again.
    	finish();
    	
    	return;
    }
}
