/*
 * Robolectric tests of the motion screen: the wake-up toggle and the sensitivity spinner are
 * stored and shown again on the next start, and a tap is checked while the night mode is active;
 * the record and stop buttons show and hide a held circle in SendroidView that follows
 * accelerometer events and shrinks with higher sensitivity. Pixels are counted from real drawings,
 * so native graphics are used.
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionTest
{
	private static PreferenceMotion open()
	{
		return Robolectric.buildActivity(PreferenceMotion.class).setup().get();
	}

	/** Pixels of the held circle: reddish, over the green radar or the empty view. */
	private static int circle(PreferenceMotion activity)
	{
		Bitmap drawn = Host.draw(activity.findViewById(R.id.SendView));
		return Host.count(drawn, c -> Color.alpha(c) > 0 && Color.red(c) > Color.green(c) + 40);
	}

	@Test
	public void settingsAreStoredAndShownAgain() throws Exception
	{
		PreferenceMotion activity = open();
		Host.tap(activity.findViewById(R.id.ToggleButtonMotionWakeUp));
		((Spinner) activity.findViewById(R.id.sensitivity)).setSelection(2);
		// The spinner's selection is stored only once the looper has run, so the test polls until
		// position 2 is saved.
		Host.waitFor("the sensitivity to be stored", () -> Host.prefs().getInt("ActionSensitivity", -1) == 2);
		assertTrue(Host.prefs().getBoolean("ToggleButtonMotionWakeUp", false));
		// Switching wake-up on also stores the motion filter itself as on.
		assertTrue(Host.prefs().getBoolean("ToggleButtonMotion", false));

		activity = open();
		assertTrue(((ToggleButton) activity.findViewById(R.id.ToggleButtonMotionWakeUp)).isChecked());
		assertEquals(2, ((Spinner) activity.findViewById(R.id.sensitivity)).getSelectedItemPosition());

		// With the night mode active, the taps on both toggles leave both stored values true.
		Host.prefs().edit().putInt("SweetDreamsActive", 1).commit();
		activity = open();
		Host.tap(activity.findViewById(R.id.ToggleButtonMotion));
		Host.tap(activity.findViewById(R.id.ToggleButtonMotionWakeUp));
		assertTrue(Host.prefs().getBoolean("ToggleButtonMotion", false));
		assertTrue(Host.prefs().getBoolean("ToggleButtonMotionWakeUp", false));
	}

	@Test
	public void recordShowsTheTiltAndStopHidesIt() throws Exception
	{
		SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager sensors = shadowOf(sensorManager);
		sensors.addSensor(accelerometer);
		// The settings tab host pauses the tab when another is chosen and resumes it on return.
		PreferenceMotion activity = Robolectric.buildActivity(PreferenceMotion.class).setup().pause().resume().get();
		SendroidView view = activity.findViewById(R.id.SendView);
		// Before recording starts no circle is drawn.
		assertEquals(0, circle(activity));

		activity.mRecordButton.performClick();
		// While recording, record is disabled and stop enabled, so recording cannot be started
		// twice.
		assertFalse(activity.mRecordButton.isEnabled());
		assertTrue(activity.mStopButton.isEnabled());
		int held = circle(activity);
		assertTrue(held > 0);
		Bitmap level = Host.draw(view);
		// A reading of 4.9 on x and 9.8 on z, a tilt, must change the drawn view.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {4.9f, 0, 9.8f}).build());
		assertFalse(level.sameAs(Host.draw(view)));

		// A higher sensitivity holds a smaller circle.
		((Spinner) activity.findViewById(R.id.sensitivity)).setSelection(2);
		Host.waitFor("a smaller circle", () -> circle(activity) < held);

		activity.mStopButton.performClick();
		// Stopping removes the circle and swaps the buttons' enabled states back.
		assertEquals(0, circle(activity));
		assertTrue(activity.mRecordButton.isEnabled());
		assertFalse(activity.mStopButton.isEnabled());

		// Menu item 1 is the screen's help entry.
		Host.select(activity, Host.menu(activity), 1);
		assertEquals(activity.getString(R.string.help_filter_motion), Host.latestTitle().toString());
	}
}
