/*
 * Runs SweetDreamsService under Robolectric and checks what one pass does to the phone and to the
 * stored state. It uses shadowed audio, Wi-Fi, Bluetooth, sensor, telephony and location services,
 * plus a carriers provider registered under the authority telephony. Each test seeds preferences
 * and calls runService. runService takes the static wake lock, starts the service, and keeps
 * feeding the orientation in lying to any registered listener until the service stops itself; the
 * test then reads the results. SweetDreamsInit carries the night's stage between runs: as the
 * assertions trace it, 0 before the night actions, 1 once they ran, and 2 once waking was
 * detected. The Restore keys hold the earlier state that waking brings back.
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.providers.telephony.CarriersProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SleepServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Only the shadow is kept, because the tests register sensors and push events through it.
	 */
	private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
	/**
	 * Added to the sensor manager in setUp; the service's listener receives its readings from
	 * runService.
	 */
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	/** The orientation the phone lies in while sampling. */
	private float[] lying = {10, 20, 30};

	/**
	 * Set up in setUp and shut down in tearDown, so each test starts with the same two rows.
	 */
	private CarriersProvider carriers;

	@Before
	public void setUp()
	{
		sensors.addSensor(orientation);
		carriers = Robolectric.setupContentProvider(CarriersProvider.class, "telephony");
		// One row with a type and one with a null type; apns() prints the second as mms/null.
		insertApn("internet", "default,supl");
		insertApn("mms", null);
		// Normal is the ringer state that the night actions change and that RestoreCall must
		// record.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// As the start button seeds them.
		Host.prefs().edit().putInt("SweetDreamsInit", 0).putFloat("xforce", 20).putFloat("yforce", 20).putFloat("zforce", 20).commit();
	}

	@After
	public void tearDown()
	{
		// Clearing the microphone source keeps a tone set by nightWithTone from reaching the next
		// test.
		ShadowAudioRecord.clearSource();
		carriers.shutdown();
	}

	private void insertApn(String apn, String type)
	{
		ContentValues values = new ContentValues();
		values.put("apn", apn);
		values.put("type", type);
		app.getContentResolver().insert(ApnHelper.CARRIERS, values);
	}

	private List<String> apns()
	{
		List<String> rows = new ArrayList<String>();
		// Ordering by _id keeps rows in insertion order, so the before and after lists can be
		// compared element by element.
		try (Cursor c = app.getContentResolver().query(ApnHelper.CARRIERS, new String[] {"apn", "type"}, null, null, "_id"))
		{
			while (c.moveToNext())
			{
				rows.add(c.getString(0) + "/" + c.getString(1));
			}
		}
		return rows;
	}

	/** Runs the service as the host does after the receiver's start, the phone lying as set. */
	private SweetDreamsService runService(Runnable whileSampling) throws InterruptedException
	{
		// Takes the lock as the receiver's start would; the assertion after the wait shows that
		// the service has released it by the time it stops.
		WakefulIntentService.acquireStaticLock(app);
		// Delivers one start command with no flags and start id 1.
		ServiceController<SweetDreamsService> controller = Robolectric.buildService(SweetDreamsService.class).create().startCommand(0, 1);
		SweetDreamsService service = controller.get();
		// Each poll pushes a fresh copy of lying to any listener, runs the caller's hook, and then
		// reports whether the service has stopped itself.
		Host.waitFor("the sampling to end", () -> {
			if (!sensors.getListeners().isEmpty())
			{
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, lying.clone()).build());
			}
			whileSampling.run();
			return shadowOf(service).isStoppedBySelf();
		});
		assertFalse(WakefulIntentService.lockStatic.isHeld());
		controller.destroy();
		return service;
	}

	private SweetDreamsService runService() throws InterruptedException
	{
		return runService(() -> { });
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void stillNightAppliesTheNightActions() throws Exception
	{
		// Every night action is turned on; ActionCall 1 must leave the ringer silent, as the first
		// assertion shows.
		Host.prefs().edit().putInt("ActionCall", 1).putBoolean("ActiveWifi", true).putBoolean("ActiveBlue", true)
			.putBoolean("Active3G", true).putBoolean("ActiveScreen", true).commit();
		// The two-minute timeout is what RestoreScreen must hold afterwards, while the live
		// setting must become Constants.ACTIVE_SCREEN_TIME.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		wifi.setWifiEnabled(true);
		bluetooth.enable();
		List<String> before = apns();

		runService();

		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		// No row after the run may equal one from before, so every APN row must have been changed.
		for (String row : apns())
		{
			assertFalse(before.contains(row));
		}
		assertEquals(Constants.ACTIVE_SCREEN_TIME, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, Host.prefs().getInt("RestoreCall", -1));
		assertTrue(Host.prefs().getBoolean("RestoreWifi", false));
		assertTrue(Host.prefs().getBoolean("RestoreBlue", false));
		assertEquals(120000, Host.prefs().getInt("RestoreScreen", 0));
		// The stage moves from 0 to 1, and the started notification is posted under the id
		// R.string.service_started.
		assertEquals(1, Host.prefs().getInt("SweetDreamsInit", 0));
		assertNotNull(shadowOf(notifications()).getNotification(R.string.service_started));
	}

	@Test
	public void movementAfterTheNightActionsRestores() throws Exception
	{
		List<String> before = apns();
		// Called before the run, together with stage 1 and the Restore keys; the run must bring
		// the rows back to exactly the before list.
		new ApnHelper(app.getContentResolver()).switchApnState(0);
		Host.prefs().edit().putInt("SweetDreamsInit", 1).putInt("ActionCall", 1).putInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL)
			.putBoolean("ActiveWifi", true).putBoolean("RestoreWifi", true).putBoolean("ActiveBlue", true).putBoolean("RestoreBlue", true)
			.putBoolean("Active3G", true).putBoolean("Restore3G", true).putBoolean("ToggleButtonMotionWakeUp", true)
			.putInt("ActionSensitivity", 1).putFloat("xforce", 10).putFloat("yforce", 20).putFloat("zforce", 30).commit();
		// The ringer starts silent, and the run must bring it back to the normal mode stored in
		// RestoreCall.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// Turned by 8 + 8 + 8 degrees, more than the 20 chosen.
		lying = new float[] {18, 28, 38};

		runService();

		assertEquals(before, apns());
		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// Stage 2 and the global wake-up flag mark the night as ended, and the finished
		// notification is posted under R.string.service_finished.
		assertEquals(2, Host.prefs().getInt("SweetDreamsInit", 0));
		assertTrue(Host.prefs().getBoolean("SweetDreamsWakeUpGlobal", false));
		assertNotNull(shadowOf(notifications()).getNotification(R.string.service_finished));
	}

	@Test
	public void callActionEncodings() throws Exception
	{
		// Both streams start at the ring stream's maximum, and the expected levels are integer
		// percentages of it; with a maximum of 7, 60 * 7 / 100 = 4 and 40 * 7 / 100 = 2.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
		audio.setStreamVolume(AudioManager.STREAM_RING, max, 0);
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, max, 0);
		// Volume at 60 and 40 percent, vibrate added (the host keeps no vibrate setting to read).
		Host.prefs().edit().putInt("ActionCall", 5).putInt("ActionCallPorcent", 60).putInt("ActionNotificationPorcent", 40).commit();
		runService();
		assertEquals(60 * max / 100, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(40 * max / 100, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
		// Action 5 sets the volumes but leaves the ringer in normal mode.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

		// 4: vibrate mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// clear() drops the earlier percentages and stage, so each encoding runs from an empty
		// store; the ringer is reset by hand first.
		Host.prefs().edit().clear().putInt("ActionCall", 4).commit();
		runService();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

		// 0: the ringer is left alone.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Host.prefs().edit().clear().putInt("ActionCall", 0).commit();
		runService();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		// With ActionCall 0, no RestoreCall is written, yet the stage still advances to 1.
		assertFalse(Host.prefs().contains("RestoreCall"));
		assertEquals(1, Host.prefs().getInt("SweetDreamsInit", 0));
	}

	@Test
	public void ringingCallIsNoMovement() throws Exception
	{
		// A reading of 100 on each axis against a stored 10, 20 and 30 is a large turn, so only
		// the ringing call can keep the stage at 1.
		Host.prefs().edit().putInt("SweetDreamsInit", 1).putFloat("xforce", 10).putFloat("yforce", 20).putFloat("zforce", 30).commit();
		lying = new float[] {100, 100, 100};
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A one-element array lets the lambda set the flag, so the call state is set once, on the
		// first poll after a listener registers.
		boolean[] rang = {false};

		runService(() -> {
			if (!rang[0] && !sensors.getListeners().isEmpty())
			{
				shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
				rang[0] = true;
			}
		});

		assertEquals(1, Host.prefs().getInt("SweetDreamsInit", 0));
	}

	/** Sound filter alone, the microphone hearing a steady tone of the given amplitude. */
	private int nightWithTone(int amplitude) throws InterruptedException
	{
		Host.microphoneTone(() -> amplitude);
		// Everything else is cleared: motion is off and sound is on at sensitivity index 1,
		// starting at stage 1.
		Host.prefs().edit().clear().putInt("SweetDreamsInit", 1).putBoolean("ToggleButtonMotion", false)
			.putBoolean("ToggleButtonSound", true).putInt("ActionSensitivitySound", 1).commit();
		runService();
		return Host.prefs().getInt("SweetDreamsInit", 0);
	}

	@Test
	public void soundAboveTheSensitivityIsAwake() throws Exception
	{
		// The second sensitivity wakes above 72 dB: 70 gives about 70.9 dB, 90 about 73.1 dB.
		assertEquals(1, nightWithTone(70));
		assertEquals(2, nightWithTone(90));
	}

	/** Location filter alone, the last fix the given metres north of a zone of 500 m. */
	private int nightAtDistance(double metres) throws InterruptedException
	{
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		// One degree of latitude is taken as 111195 m, so the fix moves due north by the given
		// distance; 540 m adds about 0.004856 degrees.
		fix.setLatitude(40.0 + metres / 111195.0);
		fix.setLongitude(-3.0);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// The zone centre, read as millionths of a degree, matches the fix's 40.0 and -3.0, and
		// the radius of 500 m is stored under Location1Ratio.
		Host.prefs().edit().clear().putInt("SweetDreamsInit", 0).putBoolean("ToggleButtonMotion", false).putBoolean("ToggleButtonLocation", true)
			.putInt("Location1Latitude", 40000000).putInt("Location1Longitude", -3000000).putInt("Location1Ratio", 500).commit();
		runService();
		return Host.prefs().getInt("SweetDreamsInit", 0);
	}

	@Test
	public void fixFartherThanTheZoneIsAwake() throws Exception
	{
		// At 540 m the run reaches stage 1, while at 600 m it stays at 0, so the service's cut-off
		// lies between these two distances.
		assertEquals(1, nightAtDistance(540));
		Host.prefs().edit().clear().commit();
		assertEquals(0, nightAtDistance(600));
	}
}
