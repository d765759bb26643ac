/*
 * Robolectric tests of the night schedule: the start and stop button on SweetDreams, SweetNode
 * setting or cancelling a repeating alarm that reaches SweetDreamsReceiver, the receiver's rules
 * for the time window, active days, the wake-up flag and the interval count, the restoring of
 * settings once outside the window, the boot receiver, and the wake lock around the service's
 * work. The wake lock is a static shared across tests in one process, so it is released after each
 * one.
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest
{
	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday; index 0 is
	 * never used.
	 */
	private static final String[] DAYS = {"", "ActiveDaySun", "ActiveDayMon", "ActiveDayTue", "ActiveDayWed", "ActiveDayThu", "ActiveDayFri", "ActiveDaySat"};

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void releaseWakeLock()
	{
		// The lock is reference counted, so it is released as often as it is still held; a lock
		// left held would make the next test's isHeld checks wrong.
		while (WakefulIntentService.lockStatic != null && WakefulIntentService.lockStatic.isHeld())
		{
			WakefulIntentService.lockStatic.release();
		}
	}

	private List<ScheduledAlarm> alarms()
	{
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Builds the activity the app started, as the host would, and hands back its intent. */
	private static Intent runNode(Intent started)
	{
		assertEquals(SweetNode.class.getName(), started.getComponent().getClassName());
		// SweetNode must finish during onCreate, so building it only runs its work.
		assertTrue(Robolectric.buildActivity(SweetNode.class, started).create().get().isFinishing());
		return started;
	}

	private static Intent nextStartedActivity(SweetDreams activity) throws InterruptedException
	{
		Intent[] started = new Intent[1];
		// The start may come after the looper runs, so the test polls and keeps the first intent
		// found.
		Host.waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The progress dialog stays until the button's worker is done. */
	private static void waitForWorker() throws InterruptedException
	{
		// Taken at once, because the latest dialog is the progress dialog the button just showed.
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.waitFor("the worker to finish", () -> !progress.isShowing());
	}

	private void alarmFires()
	{
		List<ScheduledAlarm> alarms = alarms();
		// Exactly one alarm must be scheduled; sending its PendingIntent delivers the broadcast,
		// and idling runs the receiver.
		assertEquals(1, alarms.size());
		try
		{
			alarms.get(0).operation.send();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void setWindow(int startFromNow, int endFromNow)
	{
		// The start time is stored with a space on each side, and the window checks in these tests
		// must still work with it; at 22:30, setWindow(-60, 60) stores " 21:30 " and "23:30".
		Host.prefs().edit().putInt("SweetDreamsActive", 1)
			.putString("StartTime", " " + Host.hhmm(startFromNow) + " ")
			.putString("EndTime", Host.hhmm(endFromNow)).commit();
	}

	@Test
	public void startButtonActivatesTheRepeatingCheck() throws Exception
	{
		SweetDreams activity = Robolectric.buildActivity(SweetDreams.class).setup().get();
		Button button = activity.findViewById(R.id.ButtonStart);
		button.performClick();

		// Starting resets the state: nothing applied, count 60, and xforce 20, which is entry 1 of
		// the service's {60, 20, 10} degrees under the default sensitivity index.
		assertEquals(0, Host.prefs().getInt("SweetDreamsInit", -1));
		assertEquals(60, Host.prefs().getInt("SweetDreamsCount", -1));
		assertEquals(20f, Host.prefs().getFloat("xforce", 0), 0);
		assertEquals(1, Host.prefs().getInt("SweetDreamsActive", 0));
		assertEquals(activity.getString(R.string.desactivate), button.getText().toString());

		Intent node = runNode(nextStartedActivity(activity));
		assertTrue(node.getBooleanExtra("Enabled", false));
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// A wake-up alarm on elapsed time every 60000 ms, that is once a minute.
		assertEquals(60000, alarm.interval);
		assertEquals(SweetDreamsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		waitForWorker();
	}

	@Test
	public void stopButtonCancelsTheCheckAndRestores() throws Exception
	{
		runNode(new Intent(app, SweetNode.class).putExtra("Enabled", true));
		// An alarm exists first, so the stop below has one to cancel.
		assertEquals(1, alarms().size());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		// The stored restore values, normal ringer and Wi-Fi on, differ from the silent ringer and
		// Wi-Fi off set just above, so the checks below can only pass if stopping applies them.
		Host.prefs().edit().putInt("SweetDreamsActive", 1).putInt("SweetDreamsInit", 1).putBoolean("ActiveIntroduction", false)
			.putInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL).putBoolean("RestoreWifi", true).commit();

		SweetDreams activity = Robolectric.buildActivity(SweetDreams.class).setup().get();
		Button button = activity.findViewById(R.id.ButtonStart);
		assertEquals(activity.getString(R.string.desactivate), button.getText().toString());
		button.performClick();
		assertEquals(activity.getString(R.string.activate), button.getText().toString());
		assertEquals(0, Host.prefs().getInt("SweetDreamsActive", 1));

		Intent node = runNode(nextStartedActivity(activity));
		// Stopping starts SweetNode with Enabled false, which cancels the alarm.
		assertFalse(node.getBooleanExtra("Enabled", true));
		assertTrue(alarms().isEmpty());
		Host.waitFor("the finished notification", () -> shadowOf(notifications()).getNotification(R.string.service_finished) != null);
		assertEquals(0, Host.prefs().getInt("SweetDreamsInit", -1));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertTrue(wifi.isWifiEnabled());
		waitForWorker();
	}

	@Test
	public void checkInsideTheWindowStartsTheServiceEveryInterval() throws Exception
	{
		setWindow(-60, 60);
		runNode(new Intent(app, SweetNode.class).putExtra("Enabled", true));
		alarmFires();

		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SweetDreamsService.class.getName(), service.getComponent().getClassName());
		assertTrue(WakefulIntentService.lockStatic.isHeld());
		// The count starts again at 1 after the service is started, so the next minute only
		// counts.
		assertEquals(1, Host.prefs().getInt("SweetDreamsCount", -1));

		// Below the interval (15 minutes by default) it only counts.
		alarmFires();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(2, Host.prefs().getInt("SweetDreamsCount", -1));
	}

	@Test
	public void checkRulesOfTheWindow() throws Exception
	{
		// A window that wraps past midnight, now inside it.
		setWindow(-10, -20);
		runNode(new Intent(app, SweetNode.class).putExtra("Enabled", true));
		alarmFires();
		assertNotNull(shadowOf(app).getNextStartedService());

		// Today unticked.
		Host.prefs().edit().putInt("SweetDreamsCount", 60)
			.putBoolean(DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)], false).commit();
		alarmFires();
		assertNull(shadowOf(app).getNextStartedService());

		// Woken up for the rest of the night.
		Host.prefs().edit().remove(DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)])
			.putBoolean("SweetDreamsWakeUpGlobal", true).commit();
		alarmFires();
		assertNull(shadowOf(app).getNextStartedService());
		// With the wake-up flag set the count is not even advanced.
		assertEquals(60, Host.prefs().getInt("SweetDreamsCount", -1));
	}

	@Test
	public void checkOutsideTheWindowRestores() throws Exception
	{
		// The service has not run in this process.
		Field serviceNotifications = SweetDreamsService.class.getDeclaredField("mNM");
		serviceNotifications.setAccessible(true);
		serviceNotifications.set(null, null);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		setWindow(60, 120);
		// Outside the window (an hour from now) with actions applied, the check must restore the
		// ringer, reset count to 60 and init to 0, clear the wake-up flag and post the finished
		// notification, without starting the service.
		Host.prefs().edit().putInt("SweetDreamsInit", 1).putInt("SweetDreamsCount", 3)
			.putBoolean("SweetDreamsWakeUpGlobal", true).putInt("RestoreCall", AudioManager.RINGER_MODE_NORMAL).commit();
		runNode(new Intent(app, SweetNode.class).putExtra("Enabled", true));
		alarmFires();

		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(60, Host.prefs().getInt("SweetDreamsCount", -1));
		assertEquals(0, Host.prefs().getInt("SweetDreamsInit", -1));
		assertFalse(Host.prefs().getBoolean("SweetDreamsWakeUpGlobal", true));
		assertNotNull(shadowOf(notifications()).getNotification(R.string.service_finished));
	}

	@Test
	public void bootSetsTheScheduleAgainWhileActive() throws Exception
	{
		// With SweetDreamsActive not yet stored its default of 0 applies, so boot starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		setWindow(60, 120);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent node = runNode(shadowOf(app).getNextStartedActivity());
		assertTrue(node.getBooleanExtra("Booted", false));
		assertTrue((node.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// After a boot the first check is set to fire within 2000 ms of now.
		long delay = alarms().get(0).triggerAtTime - SystemClock.elapsedRealtime();
		assertTrue("starts in " + delay + " ms", delay > 0 && delay <= 2000);
	}

	@Test
	public void wakeLockIsReleasedAfterTheWorkAlsoWhenItThrows()
	{
		WakefulIntentService failing = new WakefulIntentService("failing")
		{
			@Override
			protected void doWakefulWork(Intent intent)
			{
				assertTrue(WakefulIntentService.lockStatic.isHeld());
				throw new IllegalStateException("work failed");
			}
		};
		// One acquire before the work; the work throws, yet the release after it must leave the
		// lock free.
		WakefulIntentService.acquireStaticLock(app);
		assertThrows(IllegalStateException.class, () -> failing.onHandleIntent(new Intent()));
		assertFalse(WakefulIntentService.lockStatic.isHeld());
	}
}
