/*
 * Default values of the keys kept in the "SweetDreams" preferences, used wherever a key has not
 * been stored yet.
 */
package com.jallavia;

public final class Constants
{
	// Run state: 0 inactive, and nothing of the night actions applied yet.
	public static final int SWEETDREAMS_ACTIVE = 0;
	public static final int SWEETDREAMS_INIT = 0;
	public static final int SWEETDREAMS_VERSION = 1;

	// Schedule window as "HH:MM"; it may wrap past midnight.
	public static final String START_TIME = "23:00";
	public static final String END_TIME = "07:00";
	// Index into the receiver's {5, 15, 30, 60} minutes.
	public static final int INTERVAL = 1;
	public static final boolean ACTIVE_DAY_MON = true;
	public static final boolean ACTIVE_DAY_TUE = true;
	public static final boolean ACTIVE_DAY_WED = true;
	public static final boolean ACTIVE_DAY_THU = true;
	public static final boolean ACTIVE_DAY_FRI = true;
	public static final boolean ACTIVE_DAY_SAT = true;
	public static final boolean ACTIVE_DAY_SUN = true;

	// Call action: value % 3 is 0 no action, 1 silent, 2 volume; 3 is added for vibrate.
	public static final int ACTION_CALL = 1;
	// Ring and notification volumes in percent of the maximum, for the volume action.
	public static final int ACTION_CALL_PORCENT = 0;
	public static final int ACTION_NOTIFICATION_PORCENT = 0;

	public static final boolean ACTIVE_WIFI = true;
	public static final boolean ACTIVE_BLUE = true;
	public static final boolean ACTIVE_3G = false;
	public static final boolean ACTIVE_SCREEN = true;
	public static final boolean ACTIVE_NOTIFICATION = true;
	public static final boolean ACTIVE_INTRODUCTION = true;

	// Screen timeouts in milliseconds: the one applied at night, and the one restored when none
	// was saved.
	public static final int ACTIVE_SCREEN_TIME = 15000;
	public static final int FALLBACK_SCREEN_TIMEOUT_VALUE = 60000;

	// Filters.
	public static final boolean ACTIVE_FILTER_LOCATION = false;
	public static final boolean ACTIVE_FILTER_MOTION = true;
	public static final boolean ACTIVE_FILTER_MOTION_WAKEUP = false;
	public static final boolean ACTIVE_FILTER_SOUND = false;
	public static final boolean ACTIVE_FILTER_SOUND_WAKEUP = false;
	// Index into the service's {60, 20, 10} degrees.
	public static final int ACTION_SENSITIVITY = 1;
	// Position in R.array.sensitivitysound.
	public static final int ACTION_SENSITIVITY_SOUND = 1;

	// Saved zone: microdegrees (0 and 0 mean none) and a radius in metres.
	public static final int LOCATION1_LATITUDE = 0;
	public static final int LOCATION1_LONGITUDE = 0;
	public static final int LOCATION1_RATIO = 500;
}
