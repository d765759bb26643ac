/*
 * Checks the sound filter screen under Robolectric with native graphics, so its alert meter can be
 * drawn to a bitmap and its pixels counted. The microphone hears a tone set through
 * Host.microphoneTone, and the tests change its amplitude while recording runs. One colour on the
 * meter counts as the level and another as the warning. Besides storage and locking, the tests
 * check that record and stop flip the two buttons and that pausing the activity ends the engine
 * thread.
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest
{
	/** The amplitude of the tone the microphone hears. */
	private volatile int amplitude;

	@After
	public void clearMicrophone()
	{
		ShadowAudioRecord.clearSource();
	}

	/**
	 * Counts meter pixels that match the colour on the red and green channels only, so blue and
	 * alpha are ignored.
	 */
	private static int pixels(PreferenceSound activity, int color)
	{
		Bitmap meter = Host.draw(activity.mAlertMeter);
		return Host.count(meter, c -> Color.red(c) == Color.red(color) && Color.green(c) == Color.green(color));
	}

	private static int level(PreferenceSound activity)
	{
		return pixels(activity, 0xFF2E9E3E);
	}

	private static int warning(PreferenceSound activity)
	{
		return pixels(activity, 0xFFD03020);
	}

	@Test
	public void settingsAreStoredAndLockedWhileActive() throws Exception
	{
		PreferenceSound activity = Robolectric.buildActivity(PreferenceSound.class).setup().get();
		// Turning sound on and picking sensitivity 2 must both be stored, the spinner's value
		// through the main looper.
		Host.tap(activity.findViewById(R.id.ToggleButtonSound));
		((Spinner) activity.findViewById(R.id.sensitivity)).setSelection(2);
		Host.waitFor("the sensitivity to be stored", () -> Host.prefs().getInt("ActionSensitivitySound", -1) == 2);
		assertTrue(Host.prefs().getBoolean("ToggleButtonSound", false));

		// With the service marked active, a new screen ignores taps: the sound toggle stays true
		// and the wake-up toggle keeps a stored false.
		Host.prefs().edit().putInt("SweetDreamsActive", 1).commit();
		activity = Robolectric.buildActivity(PreferenceSound.class).setup().get();
		Host.tap(activity.findViewById(R.id.ToggleButtonSound));
		Host.tap(activity.findViewById(R.id.ToggleButtonSoundWakeUp));
		assertTrue(Host.prefs().getBoolean("ToggleButtonSound", false));
		assertFalse(Host.prefs().getBoolean("ToggleButtonSoundWakeUp", true));
	}

	@Test
	public void recordShowsTheMicrophoneLevel() throws Exception
	{
		Host.microphoneTone(() -> amplitude);
		// Threshold at 72 dB, the second sensitivity.
		PreferenceSound activity = Robolectric.buildActivity(PreferenceSound.class).setup().get();
		// The screen stores sensitivity 1 by itself when opened, and recording waits for that
		// value.
		Host.waitFor("the threshold", () -> Host.prefs().getInt("ActionSensitivitySound", -1) == 1);

		// A quiet tone must fill some of the meter in the level colour but none in the warning
		// colour.
		amplitude = 40;
		activity.mRecordButton.performClick();
		// Record must disable itself while the test runs.
		assertFalse(activity.mRecordButton.isEnabled());
		Host.waitFor("a quiet reading", () -> level(activity) > 0);
		int quiet = level(activity);
		assertEquals(0, warning(activity));

		// A louder tone must reach the warning colour and fill more of the meter than the quiet
		// reading did.
		amplitude = 400;
		Host.waitFor("a loud reading", () -> warning(activity) > 0);
		assertTrue(level(activity) + warning(activity) > quiet);

		// Stop must empty the meter and swap the enabled states of the two buttons back.
		activity.mStopButton.performClick();
		assertEquals(0, level(activity) + warning(activity));
		assertTrue(activity.mRecordButton.isEnabled());
		assertFalse(activity.mStopButton.isEnabled());

		Host.select(activity, Host.menu(activity), android.view.Menu.FIRST);
		assertEquals(activity.getString(R.string.help_filter_sound), Host.latestTitle().toString());
	}

	@Test
	public void leavingTheScreenStopsTheTest() throws Exception
	{
		Host.microphoneTone(() -> amplitude);
		amplitude = 400;
		ActivityController<PreferenceSound> controller = Robolectric.buildActivity(PreferenceSound.class).setup();
		PreferenceSound activity = controller.get();
		activity.mRecordButton.performClick();
		Host.waitFor("a reading", () -> warning(activity) > 0);
		// The engine is kept before pausing, so its thread can still be checked after the activity
		// lets it go.
		SoundEngine running = activity.engine;

		controller.pause();
		// Waits up to 5000 ms for the thread to end; its thread and its running flag must then
		// both be down, with the buttons reset.
		running.join(5000);
		assertFalse(running.isAlive());
		assertFalse(running.isRunning());
		assertTrue(activity.mRecordButton.isEnabled());
		assertFalse(activity.mStopButton.isEnabled());
	}
}
