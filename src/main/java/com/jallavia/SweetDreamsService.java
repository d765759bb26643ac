/*
 * Runs one short sampling window per wakeful intent and then decides whether quiet-time actions
 * should start or end. doWakefulWork loads the "SweetDreams" preferences and starts whichever
 * checks are enabled: orientation, sound level and network location. It sleeps for five seconds,
 * or ten when location is checked, while listener callbacks raise the motion, sound and location
 * flags. onDestroy reads those flags and the SweetDreamsInit state. With no flag raised and init
 * not 1, it backs up and changes the device settings and sets init to 1; with a flag raised while
 * init is 1, it restores the backups and sets init to 2. doWakefulWork must run first because
 * prefs, the editor and the managers are assigned there.
 */
package com.jallavia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class SweetDreamsService extends WakefulIntentService
{

	/**
	 * Each filter flag turns true when its check sees activity; any one of them blocks the start
	 * actions in onDestroy and, once init is 1, triggers the end actions.
	 */
	private boolean bMotionFilter = false;
	private boolean bSoundFilter = false;
	private boolean bLocationFilter = false;
	private static final long DEFAULT_RECHECK = 10*1000;
	protected SoundEngine engine;
	private static final int SOUND_MSG = 1;
	/**
	 * Motion thresholds indexed by the ActionSensitivity preference (valid 0 to 2): index 0 gives
	 * 60, 1 gives 20 and 2 gives 10, so a higher index reacts to smaller changes.
	 */
	private int iMotion[]={60,20,10};
	private int iSensitivity = 0;
	/**
	 * Counts orientation events in this run; readings are only compared once the count is above 3,
	 * so the first four events never raise the motion flag.
	 */
	private int iExcedente = 0;
	/**
	 * Zone centre built in startLocating from the stored microdegree coordinates; iRatio is its
	 * radius in metres.
	 */
	private Location mLocation;
	private int iRatio;
	/**
	 * These record that doWakefulWork already stopped the sensor or sound engine, so onDestroy
	 * does not stop them a second time.
	 */
	private boolean bSensorUn = false;
	private boolean bSoundUn = false;
	private SensorManager mSensorManager;
	
	private LocationManager mLocationManager;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Static so cancelAll can reach it without an instance; it stays null until doWakefulWork has
	 * run in this process.
	 */
	private static NotificationManager mNM;  
	
	public SweetDreamsService()
	{
		super("SweetDreamsService");
	}

	MyPhoneStateListener phone_listener = new MyPhoneStateListener();
	private boolean bRinging = false;

	/**
	 * Clears the location flag when a fix lies within iRatio+60 metres of the zone and sets it
	 * otherwise; with iRatio 100, a fix 150 m away clears it and one 170 m away sets it. Fixes
	 * that arrive before mLocation is set are ignored.
	 */
	private LocationListener mLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			if(mLocation!=null){
				if(location.distanceTo(mLocation) < iRatio+60){
					bLocationFilter = false;
				}else{
					bLocationFilter = true;
				}
			}
			
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onProviderDisabled(String provider)
		{
		}
	};

	/**
	 * Receives level readings from SoundEngine as the message object. A value v raises the sound
	 * flag when (v-60)/6 exceeds sensitivity+1; with sensitivity 1 the threshold is 2, so v must
	 * be above 72. Readings are ignored while the phone rings.
	 */
	public Handler mhandle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case SOUND_MSG:
					if(!bRinging && (Double.parseDouble(msg.obj.toString()) - 60.0) / 6.0 > (prefs.getInt("ActionSensitivitySound", Constants.ACTION_SENSITIVITY_SOUND) + 1))
					{
						bSoundFilter = true;
					
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	/**
	 * Keeps an orientation baseline in xforce/yforce/zforce, where 20 means no baseline. A
	 * sentinel baseline is overwritten by the first event. Events 0 to 3 neither compare nor
	 * store, so event 4 compares against the value left by the previous run, which detects
	 * movement between runs. Each later event compares and then stores itself. Example: baseline
	 * (10,0,0) and reading (40,5,0) give 30+5+0=35, which exceeds 20 at index 1.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener()
	{
		public void onSensorChanged(SensorEvent event)
		{
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION)
			{

				float iValor = 0;
				if (prefs.getFloat("xforce", 20)!=20 && iExcedente > 3)
				{
					iValor = Math.abs(prefs.getFloat("xforce", 20) - event.values[SensorManager.DATA_X]);
					iValor += Math.abs(prefs.getFloat("yforce", 20) - event.values[SensorManager.DATA_Y]);
					iValor += Math.abs(prefs.getFloat("zforce", 20) - event.values[SensorManager.DATA_Z]);

					if (iValor > iSensitivity && !bRinging)
					{
						bMotionFilter=true;
					}
				}
				
				if(iExcedente > 3 || prefs.getFloat("xforce", 20)==20){
					//En más de 3 intentos, o inicialmente sin comprobaciones previas
					prefsEditor.putFloat("xforce",event.values[SensorManager.DATA_X]);
					prefsEditor.putFloat("yforce",event.values[SensorManager.DATA_Y]);
					prefsEditor.putFloat("zforce",event.values[SensorManager.DATA_Z]);
					prefsEditor.commit();
				}
				iExcedente++;

			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}
	};

	@Override
	protected void doWakefulWork(Intent intent)
	{
		// prefs and the editor are first assigned here and are used by every listener and by
		// onDestroy. SweetDreamsInService stays 1 until onDestroy writes 0.
		prefs = this.getSharedPreferences("SweetDreams", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putInt("SweetDreamsInService", 1);
		prefsEditor.commit();
		
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(phone_listener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// Location is checked only when its toggle is on and either quiet time has not started
		// (init not 1) or motion checking is off. The same test is repeated after the window and
		// in onDestroy so that start and stop stay paired.
		if(prefs.getBoolean("ToggleButtonLocation", Constants.ACTIVE_FILTER_LOCATION) && (prefs.getInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT) != 1 || !prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION))){
			//Iniciamos la localizacion
			startLocating();
			
		}
		
		if(prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION))
		{
			//Tenemos sensores activos. Comprobamos si hay movimiento.
			mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// The preference value is used directly as an array index, so it must be 0, 1 or 2.
			iSensitivity = iMotion[prefs.getInt("ActionSensitivity", Constants.ACTION_SENSITIVITY)];
			mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_NORMAL);
			
		}

		if(prefs.getBoolean("ToggleButtonSound", Constants.ACTIVE_FILTER_SOUND))
		{
			// Tenemos sensorizacion, comprobamos ruido
			engine = new SoundEngine(mhandle);
			engine.start_engine();
		}
		
		
		// The sampling window: listener and handler callbacks set the flags during this sleep. An
		// interruption only shortens the window.
		try
		{
			Thread.sleep(5000);
		}
		catch (InterruptedException e)
		{
		}
		
		// Stops the sensor as soon as the window ends and records it so onDestroy skips the second
		// unregister.
		if(prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION))
		{
			mSensorManager.unregisterListener(mSensorListener);	
			bSensorUn = true;
		}

		if(prefs.getBoolean("ToggleButtonSound", Constants.ACTIVE_FILTER_SOUND))
		{
			engine.stop_engine();
			bSoundUn = true;
			
		}
		
		// With location active, the window is extended by a further five seconds so network fixes
		// have time to arrive.
		if(prefs.getBoolean("ToggleButtonLocation", Constants.ACTIVE_FILTER_LOCATION) && (prefs.getInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT) != 1 || !prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION))){
			//Si no se usan sensores, hay que contar 5 segundos
			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
			}
		}
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(phone_listener, PhoneStateListener.LISTEN_NONE);
		// Each check is only stopped here if doWakefulWork did not already stop it.
		if(!bSensorUn && prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION))
			mSensorManager.unregisterListener(mSensorListener);
		if(!bSoundUn && prefs.getBoolean("ToggleButtonSound", Constants.ACTIVE_FILTER_SOUND))
			engine.stop_engine();
		if(prefs.getBoolean("ToggleButtonLocation", Constants.ACTIVE_FILTER_LOCATION)  && (prefs.getInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT) != 1 || !prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION))){
			//Verificamos la ultima localizacion si tenemos puntero de localizacion
			if(bLocationFilter && mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)!=null)
			{
				Location mLocationF = new Location("reverseGeocoded");
				mLocationF.setLatitude(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLatitude());
				mLocationF.setLongitude(mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER).getLongitude());
				if(mLocationF.distanceTo(mLocation) < iRatio+60)
				{
					bLocationFilter = false;
				}
			}
			stopLocating();
		}
		
		
		// Quiet means no flag was raised. Start actions run only when init is not already 1, so
		// repeated quiet windows apply them once.
		if (!bMotionFilter && !bSoundFilter && !bLocationFilter)
		{
			if(prefs.getInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT) != 1){
				execActionsInit();
				prefsEditor.putInt("SweetDreamsInit", 1);
				prefsEditor.commit();
				if(prefs.getBoolean("ActiveNotification", Constants.ACTIVE_NOTIFICATION))
					showNotification();
			}
			
		}
		else
		{
			// End actions run only from the started state 1; writing 2 means later noisy windows
			// do nothing more.
			if(prefs.getInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT) == 1)
			{
				execActionsEnd();
				// A wake-up through motion or sound with its wake-up option on is recorded in
				// SweetDreamsWakeUpGlobal for other code to read.
				if(prefs.getBoolean("ToggleButtonMotion", Constants.ACTIVE_FILTER_MOTION) && prefs.getBoolean("ToggleButtonMotionWakeUp", Constants.ACTIVE_FILTER_MOTION_WAKEUP))
				{
					prefsEditor.putBoolean("SweetDreamsWakeUpGlobal", true);
				}
				if(prefs.getBoolean("ToggleButtonSound", Constants.ACTIVE_FILTER_SOUND) && prefs.getBoolean("ToggleButtonSoundWakeUp", Constants.ACTIVE_FILTER_SOUND_WAKEUP))
				{
					prefsEditor.putBoolean("SweetDreamsWakeUpGlobal", true);
				}
				prefsEditor.putInt("SweetDreamsInit", 2);
				prefsEditor.commit();
				if(prefs.getBoolean("ActiveNotification", Constants.ACTIVE_NOTIFICATION))
					showCancelNotification();
			
			}
		}

		// Cleared last, after every preference change of this run has been committed.
		prefsEditor.putInt("SweetDreamsInService", 0);
		prefsEditor.commit();

	}
	
	/**
	 * Posts the started notification under the id R.string.service_started; tapping it opens
	 * SweetDreams.
	 */
	private void showNotification() {
        // We use the same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.service_started);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.icon_notification_on, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SweetDreams.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getString(R.string.app_name),
                       text + 
                      "\n" + getString(R.string.preferences_general_calls) + ":" + getString(R.string.app_name), contentIntent);

        // Send the notification.
        // We use a string id because it is a unique number.
        mNM.notify(R.string.service_started, notification);
    }
	
	/**
	 * Clears every notification of this app; it depends on mNM having been set by an earlier
	 * doWakefulWork in the same process.
	 */
	public static void cancelAll()
	{
		// Cancel the persistent notification.
        mNM.cancelAll();
		
	}
	
	/**
	 * Removes the started notification first, so only the finished one stays visible.
	 */
	private void showCancelNotification() {
		
		// Cancel the persistent notification.
        mNM.cancelAll();
		
        // We use the same text for the ticker and the expanded notification
        CharSequence text = getText(R.string.service_finished);

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.icon_notification_off, text,
                System.currentTimeMillis());

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SweetDreams.class), 0);

        // Set the info for the views that show in the notification panel.
        notification.setLatestEventInfo(this, getString(R.string.app_name), text,
                       contentIntent);

        // Send the notification.
        // We use a string id because it is a unique number.
        mNM.notify(R.string.service_finished, notification);
    }
	
	/**
	 * Each action backs up the current device value before changing it, so execActionsEnd can
	 * restore it later.
	 */
	private void execActionsInit()
	{
		//Realizamos las acciones marcadas por el usuario
		
		
		//Inicio acciones de llamada
		if(prefs.getInt("ActionCall", Constants.ACTION_CALL) != 0){
			AudioManager mAudio = (AudioManager)getSystemService(AUDIO_SERVICE);
			//Hacemos un backup y cambiamos
			
			prefsEditor.putInt("RestoreCall",mAudio.getRingerMode());	
			prefsEditor.putInt("RestoreCallVolume",mAudio.getStreamVolume(AudioManager.STREAM_RING));
			prefsEditor.putInt("RestoreNotfVolume",mAudio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
			prefsEditor.putInt("RestoreCallVibrate",mAudio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
			prefsEditor.commit();
			
			int maxVolume = mAudio.getStreamMaxVolume(AudioManager.STREAM_RING);
			
			// ActionCall mod 3 picks the ringer change: 1 or 4 silences, 2 or 5 sets the volumes,
			// and 0 or 3 changes nothing here. Example: 4 gives 4%3=1, so silent; the check below
			// then switches to vibrate mode.
			switch (prefs.getInt("ActionCall", Constants.ACTION_CALL) % 3)
			{
				case 1:
					// Silencio
					mAudio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					break;
				case 2:
					// Percent of the stream maximum with integer division: 50 percent of a maximum
					// of 7 gives 350/100=3.
					mAudio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, prefs.getInt("ActionNotificationPorcent", Constants.ACTION_NOTIFICATION_PORCENT)*mAudio.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)/100, 0);	
					mAudio.setStreamVolume(AudioManager.STREAM_RING, prefs.getInt("ActionCallPorcent", Constants.ACTION_CALL_PORCENT)*maxVolume/100, 0);	
				
					break;
				default:
					//Solo vibrar
					break;
			
			}
			
					
			
			// Values 3 to 5 add vibration: 4 switches the ringer to vibrate mode, while 3 and 5
			// turn ringer vibration on. Values 1 and 2 turn vibration off.
			if (prefs.getInt("ActionCall", Constants.ACTION_CALL) > 2){
				
				if(prefs.getInt("ActionCall", Constants.ACTION_CALL) == 4){
					//Ponemos el modo a vibracion
					mAudio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				}else{
					//Vibrar
					mAudio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_ON);
				}
			}else if (prefs.getInt("ActionCall", Constants.ACTION_CALL) != 0){
				//Quitamos vibracion
				mAudio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,AudioManager.VIBRATE_SETTING_OFF);
			}
						
		}
		//Fin acciones de llamada
		
		if(prefs.getBoolean("ActiveWifi", Constants.ACTIVE_WIFI)){
			
			WifiManager mWifi = (WifiManager)getSystemService(WIFI_SERVICE);
			// The prior Wi-Fi state is stored so the end actions only re-enable Wi-Fi when it was
			// on before.
			prefsEditor.putBoolean("RestoreWifi",mWifi.isWifiEnabled());
			prefsEditor.commit();
			if(mWifi.isWifiEnabled())
				mWifi.setWifiEnabled(false);
		}
		
		if(prefs.getBoolean("ActiveBlue", Constants.ACTIVE_BLUE)){
			BTDevice bluetooth = new BTDevice(getApplicationContext());
			// As with Wi-Fi, the prior Bluetooth state decides whether the end actions turn it
			// back on.
			prefsEditor.putBoolean("RestoreBlue",bluetooth.isEnabled());
			prefsEditor.commit();
			if(bluetooth.isEnabled())
				bluetooth.toggle();
		}
		
		
		if(prefs.getBoolean("Active3G", Constants.ACTIVE_3G)){
			//Se desactiva la APN
			prefsEditor.putBoolean("Restore3G", true);
			prefsEditor.commit();
			ApnHelper dao = new ApnHelper(this.getContentResolver());
			dao.switchApnState(0);
		}
		
		
		if(prefs.getBoolean("ActiveScreen", Constants.ACTIVE_SCREEN)){
			//Primero, hacemos un Backup
			prefsEditor.putInt("RestoreScreen",Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Constants.FALLBACK_SCREEN_TIMEOUT_VALUE));	 
			prefsEditor.commit();
			//Modificamos el tiempo de apagado de pantalla.
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Constants.ACTIVE_SCREEN_TIME);
		}
				
	}
	
	/**
	 * Restores each backed-up value only when it differs from the current one. Values with no
	 * backup fall back to the given defaults, such as 100 for volumes.
	 */
	private void execActionsEnd()
	{
		//Realizamos las acciones marcadas por el usuario
		
		//Inicio acciones de llamada
		if(prefs.getInt("ActionCall", Constants.ACTION_CALL) != 0){
		
			//Recuperamos el Backup
			AudioManager mAudio = (AudioManager)getSystemService(AUDIO_SERVICE);
			
			if (prefs.getInt("RestoreCall",AudioManager.RINGER_MODE_NORMAL)!= mAudio.getRingerMode()){
				mAudio.setRingerMode(prefs.getInt("RestoreCall",AudioManager.RINGER_MODE_NORMAL));
			}
			
			if (prefs.getInt("RestoreNotfVolume",100)!= mAudio.getStreamVolume(AudioManager.STREAM_NOTIFICATION)){
				mAudio.setStreamVolume(AudioManager.STREAM_NOTIFICATION,prefs.getInt("RestoreNotfVolume",100),0);
			}
			
			if (prefs.getInt("RestoreCallVolume",100)!= mAudio.getStreamVolume(AudioManager.STREAM_RING)){
				mAudio.setStreamVolume(AudioManager.STREAM_RING,prefs.getInt("RestoreCallVolume",100),0);
			}
					
			if (prefs.getInt("RestoreCallVibrate",AudioManager.VIBRATE_SETTING_ON)!= mAudio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER)){
				mAudio.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,prefs.getInt("RestoreCallVibrate",AudioManager.VIBRATE_SETTING_ON));
			}
		}
		//Fin acciones de llamada
		
		if(prefs.getBoolean("ActiveWifi", Constants.ACTIVE_WIFI) && prefs.getBoolean("RestoreWifi", false)){
			//Se activo el Wifi en la inicializacion
			WifiManager mWifi = (WifiManager)getSystemService(WIFI_SERVICE);
			mWifi.setWifiEnabled(true);
			
		}
		
		if(prefs.getBoolean("ActiveBlue", Constants.ACTIVE_BLUE) && prefs.getBoolean("RestoreBlue", false)){
			//Se activó el Bluetooth en la inicializacion
			BTDevice bluetooth = new BTDevice(getApplicationContext());
			bluetooth.enable();
		}
		
		if(prefs.getBoolean("Active3G", Constants.ACTIVE_3G) && prefs.getBoolean("Restore3G", true)){
			//Activamos la APN
			ApnHelper dao = new ApnHelper(this.getContentResolver());
			dao.switchApnState(1);
		}
		
		if(prefs.getBoolean("ActiveScreen", Constants.ACTIVE_SCREEN)){
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,prefs.getInt("RestoreScreen", Constants.FALLBACK_SCREEN_TIMEOUT_VALUE));
			// The APN is only touched when the 3G action is on.
			if(prefs.getBoolean("Active3G", Constants.ACTIVE_3G)){
				ApnHelper dao = new ApnHelper(this.getContentResolver());
				dao.switchApnState(1);
			}
		}
		
	}
	
	/**
	 * Any state other than ringing, idle or off-hook, clears the ringing flag.
	 */
	private class MyPhoneStateListener extends PhoneStateListener
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{

			if (state == TelephonyManager.CALL_STATE_RINGING)
			{
				// phone ringing...
				Ringing(true);
			}
			else
			{
				// phone is not ringing (idle/offhook)
				Ringing(false);
			}
		}
	}
	
	/**
	 * While the phone rings, motion and sound readings are ignored, and the orientation baseline
	 * is reset to the sentinel 20 so that the next event starts a fresh baseline.
	 */
	public void Ringing(boolean state)
	{
		bRinging = state;
		if(bRinging)
		{
			prefsEditor.putFloat("xforce", 20);
			prefsEditor.putFloat("yforce", 20);
			prefsEditor.putFloat("zforce", 20);
			prefsEditor.commit();
			
		}
	
	}

	/**
	 * Location needs the network provider enabled and a stored zone latitude other than 0.
	 * Otherwise the location toggle is switched off in the preferences, which skips location in
	 * later runs.
	 */
	public void startLocating()
	{
		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		
		if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && prefs.getInt("Location1Latitude",Constants.LOCATION1_LATITUDE)!=0){
			//Definimos una ubicación donde marcamos y punto.
			//Si no se inicia el demonio, se activa el localizador directamente!!
			if(prefs.getInt("SweetDreamsInit", Constants.SWEETDREAMS_INIT) == 1)
			{
				bLocationFilter = false;
			}else{
				bLocationFilter = true;
			}
			
			// Fixes go to the main thread, as this worker thread sleeps through the window.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1 * 1000, 50,	mLocationListener, Looper.getMainLooper());
			mLocation = new Location("reverseGeocoded");
			// Coordinates are stored as integer microdegrees: 12345678 becomes 12.345678 degrees.
			mLocation.setLatitude(prefs.getInt("Location1Latitude",Constants.LOCATION1_LATITUDE)/1e6);
			mLocation.setLongitude(prefs.getInt("Location1Longitude",Constants.LOCATION1_LONGITUDE)/1e6);
			iRatio = prefs.getInt("Location1Ratio", Constants.LOCATION1_RATIO); 
					
			
		}else{
			//Deshabilitar toggle de localizacion
			prefsEditor.putBoolean("ToggleButtonLocation", false);
			prefsEditor.commit();
		}
		
		
	}
	/**
	 * mLocationManager is assigned only in startLocating, so this is called under the same
	 * preference test that started it.
	 */
	public void stopLocating()
	{
		
		mLocationManager.removeUpdates(mLocationListener);
		
	}

	

	
}
