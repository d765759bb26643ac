/*
 * Handles a broadcast that, on each delivery, checks whether the current time lies inside a quiet
 * window on an enabled weekday, reading every setting from the private "SweetDreams" preferences.
 * Inside the window it counts deliveries in "SweetDreamsCount" and starts SweetDreamsService under
 * a wake lock whenever the count reaches the chosen interval. Outside it, if "SweetDreamsInit" is
 * 1, it restores saved sound, radio and screen settings, resets the counters and can post a
 * finished notification. The preference fields are reassigned at the start of each delivery,
 * before any helper reads them.
 */
package com.jallavia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.Calendar;

public class SweetDreamsReceiver extends BroadcastReceiver
{
	/**
	 * Set at the start of onReceive; execActionsEnd reads it, so it must only run after that
	 * assignment.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	
	/**
	 * Indexed by the "Interval" preference; an index outside 0 to 3 would throw before any
	 * counting happens.
	 */
	private long[] iIntervals = {5, 15, 30, 60};
	private NotificationManager mNM;
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	prefs = context.getSharedPreferences("SweetDreams", Context.MODE_PRIVATE);
    	prefsEditor = prefs.edit();
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(System.currentTimeMillis());
    	
    	int nowHour = c.get(Calendar.HOUR_OF_DAY);
    	int nowMinute = c.get(Calendar.MINUTE);
    	// Packs the time as an HHMM integer so times compare numerically, e.g. 7:05 gives
    	// "07"+"05", which is 705.
    	int iActualTime = Integer.parseInt(pad(nowHour) + pad(nowMinute));
    	
    	String startTime = this.prefs.getString("StartTime", Constants.START_TIME).trim();
    	// Expects "HH:MM", taking characters 0-1 and 3-4, so "22:30" becomes 2230; a shorter or
    	// non-numeric value makes parsing throw.
    	int iStartTime = Integer.parseInt(startTime.substring(0, 2) + startTime.substring(3, 5));
    	
    	String endTime = this.prefs.getString("EndTime", Constants.END_TIME).trim();
    	int iEndTime = Integer.parseInt(endTime.substring(0, 2) + endTime.substring(3, 5));
    	
    	int nowDay = c.get(Calendar.DAY_OF_WEEK);
    	boolean bDayActive = false;
    	
    	// Looks up the per-weekday switch; a day whose preference is false leaves bDayActive false
    	// and the window never matches.
    	switch (nowDay)
    	{
    		case Calendar.SUNDAY:
    			if (this.prefs.getBoolean("ActiveDaySun", Constants.ACTIVE_DAY_SUN)) bDayActive = true;
    			break;
    		case Calendar.MONDAY:
    			if (this.prefs.getBoolean("ActiveDayMon", Constants.ACTIVE_DAY_MON)) bDayActive = true;
    			break;
    		case Calendar.TUESDAY:
    			if (this.prefs.getBoolean("ActiveDayTue", Constants.ACTIVE_DAY_TUE)) bDayActive = true;
    			break;
    		case Calendar.WEDNESDAY:
    			if (this.prefs.getBoolean("ActiveDayWed", Constants.ACTIVE_DAY_WED)) bDayActive = true;
    			break;
    		case Calendar.THURSDAY:
    			if (this.prefs.getBoolean("ActiveDayThu", Constants.ACTIVE_DAY_THU)) bDayActive = true;
    			break;
    		case Calendar.FRIDAY:
    			if (this.prefs.getBoolean("ActiveDayFri", Constants.ACTIVE_DAY_FRI)) bDayActive = true;
    			break;
    		case Calendar.SATURDAY:
    			if (this.prefs.getBoolean("ActiveDaySat", Constants.ACTIVE_DAY_SAT)) bDayActive = true;
    			break;
    		default:
    			break;
    	}
    	
    	// Inside the configured window (which may wrap past midnight) on an active day, and the service is enabled
    	if ((((iStartTime <= iActualTime && iEndTime > iActualTime) && bDayActive) || ((iStartTime <= iActualTime || iEndTime > iActualTime) && iStartTime >= iEndTime && bDayActive))
    			&& this.prefs.getInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE) == 1)
    	{
        	// A count of 60 reaches every interval, so the first delivery after a reset starts the
        	// service at once; with interval 15 the count then runs 1 to 15 and every 15th
        	// delivery starts it again.
        	if (this.prefs.getInt("SweetDreamsCount", 60) >= iIntervals[this.prefs.getInt("Interval", Constants.INTERVAL)])
        	{        		
        		// While this flag is set nothing starts and the count stays at or above the
        		// interval, so the service starts on the first delivery after the flag clears.
        		if (!this.prefs.getBoolean("SweetDreamsWakeUpGlobal", false))
        		{        			
        			// The lock is taken before startService so the device can stay awake until the
        			// service runs.
        			WakefulIntentService.acquireStaticLock(context);
        			context.startService(new Intent(context, SweetDreamsService.class));
        			
        			this.prefsEditor.putInt("SweetDreamsCount", 1);
	            	this.prefsEditor.commit();
        		}
        	}
        	else
        	{
        		// Below the interval the count only advances by one per delivery.
        		this.prefsEditor.putInt("SweetDreamsCount", this.prefs.getInt("SweetDreamsCount", 60) + 1);
            	this.prefsEditor.commit();
        	}
    	}
    	else
    	{
    		// Runs the ending steps once per window: Init is set back to 0 below, so later
    		// deliveries outside the window do nothing.
    		if (this.prefs.getInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT) == 1)
    		{
    			execActionsEnd(context);
        		
    			this.prefsEditor.putBoolean("SweetDreamsWakeUpGlobal", false);
    			// Resetting to 60 makes the first delivery of the next window start the service
    			// immediately.
    			this.prefsEditor.putInt("SweetDreamsCount", 60);
    			this.prefsEditor.putInt("SweetDreamsInit", 0);            	
            	this.prefsEditor.commit();
            	
            	if (this.prefs.getBoolean("ActiveNotification", Constants.ACTIVE_NOTIFICATION))
            	{
            		// mNM must be assigned here because showCancelNotification uses it directly.
            		this.mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            		this.mNM.cancelAll();
            		showCancelNotification(context);
            	}
    		}
    	}        	
    }
    
    /**
     * Zero-pads values under 10 to two digits, e.g. 5 becomes "05"; larger values are returned
     * unchanged.
     */
    private static String pad(int c)
	{
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
    
    private void execActionsEnd(Context contexto)
    {
    	if (this.prefs.getInt("ActionCall", Constants.ACTION_CALL) != 0)
    	{        	
    		AudioManager mAudio = (AudioManager) contexto.getSystemService(Context.AUDIO_SERVICE);
    		
    		// Each saved value is written back only when it differs from the current one, avoiding
    		// needless changes to the audio settings.
    		if (this.prefs.getInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL) != mAudio.getRingerMode())
    			mAudio.setRingerMode(this.prefs.getInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL));
    		if (this.prefs.getInt("RestoreNotfVolume", 100) != mAudio.getStreamVolume(AudioManager.STREAM_NOTIFICATION))
    			mAudio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, this.prefs.getInt("RestoreNotfVolume", 100), 0);
    		if (this.prefs.getInt("RestoreCallVolume", 100) != mAudio.getStreamVolume(AudioManager.STREAM_RING))
    			mAudio.setStreamVolume(AudioManager.STREAM_RING, this.prefs.getInt("RestoreCallVolume", 100), 0);
    		if (this.prefs.getInt("RestoreCallVibrate", AudioManager.VIBRATE_SETTING_ON) != mAudio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER))
    			mAudio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, this.prefs.getInt("RestoreCallVibrate", AudioManager.VIBRATE_SETTING_ON));
    	}
    	
    	if (this.prefs.getBoolean("ActiveWifi", Constants.ACTIVE_WIFI) && this.prefs.getBoolean("RestoreWifi", false))
    	{	
    		//Restore wifi
        	WifiManager mWifi = (WifiManager) contexto.getSystemService(Context.WIFI_SERVICE);
        	
        	mWifi.setWifiEnabled(true);
    	}
    	
    	if (this.prefs.getBoolean("ActiveBlue", Constants.ACTIVE_BLUE) && this.prefs.getBoolean("RestoreBlue", false))
    	{
    		BTDevice bluetooth = new BTDevice(contexto.getApplicationContext());
			
			bluetooth.enable();
    	}
    	
    	// Restore3G defaults to true, unlike the Wi-Fi and Bluetooth flags, so the APN is switched
    	// back unless that flag was stored as false.
    	if (this.prefs.getBoolean("Active3G", Constants.ACTIVE_3G) && this.prefs.getBoolean("Restore3G", true))
    	{
    		//Restore 3G
    		ApnHelper dao = new ApnHelper(contexto.getContentResolver());        	
            dao.switchApnState(1);       	
    	}
    	
    	if (this.prefs.getBoolean("ActiveScreen", Constants.ACTIVE_SCREEN))
    	{
    		//Restore screen timeout
    		Settings.System.putInt(contexto.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, this.prefs.getInt("RestoreScreen", Constants.FALLBACK_SCREEN_TIMEOUT_VALUE));
    		
    		// The APN is only touched when the 3G action is on.
    		if (this.prefs.getBoolean("Active3G", Constants.ACTIVE_3G))
    		{
    			ApnHelper dao = new ApnHelper(contexto.getContentResolver());
    			dao.switchApnState(1);
    		}
    	}
    }
    
    private void showCancelNotification(Context contexto)
	{
		// Removes the ongoing "started" notification, whose id is the R.string.service_started
		// resource id.
		mNM.cancel(R.string.service_started);
		
		// Se crea el objeto Notification
		CharSequence text = contexto.getText(R.string.service_finished);
		Notification notification = new Notification(R.drawable.icon_notification_off, text, System.currentTimeMillis());

		// El PendingIntent para lanzar la activity si el usuario selecciona la notificacion
		PendingIntent contentIntent = PendingIntent.getActivity(contexto, 0, new Intent(contexto, SweetDreams.class), 0);
		
		// Se ajustan los detalles de la info de la notification
		notification.setLatestEventInfo(contexto, contexto.getString(R.string.app_name), text, contentIntent);
		
		// Posted under the R.string.service_finished id, which keeps it separate from the
		// "started" notification id.
		mNM.notify(R.string.service_finished, notification);
	}
}
