/*
 * Drives the settings screens under Robolectric and checks them against the preferences that
 * Host.prefs() returns. One test follows the home screen's settings button to the four-tab host
 * and builds each tab's activity from its tab intent. The other tests build the general tab alone
 * through openGeneral. They check that each control writes its key, that a stored
 * SweetDreamsActive of 1 blocks edits behind an alert, and how the call dialog turns its radio,
 * seek bars and vibrate box into stored numbers and a button label. The dialog helpers go in
 * order: callDialog opens the dialog, and pressContinue confirms it and drains the main looper
 * before anything is read.
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * Each call builds a fresh activity through create, start and resume, so it reads whatever is
	 * stored at that moment; the last step of callDialogEncodesTheAction depends on this.
	 */
	private static PreferenceGeneral openGeneral()
	{
		return Robolectric.buildActivity(PreferenceGeneral.class).setup().get();
	}

	@Test
	public void settingsButtonOpensFourTabs()
	{
		// Stored before SweetDreams is built, so the home screen starts with the introduction off.
		Host.prefs().edit().putBoolean("ActiveIntroduction", false).commit();
		SweetDreams home = Robolectric.buildActivity(SweetDreams.class).setup().get();
		home.findViewById(R.id.ButtonSetting).performClick();
		// The click only records the intent on the shadow, so the settings activity is then built
		// by hand from that same intent.
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsSweet.class.getName(), opened.getComponent().getClassName());

		SettingsSweet settings = Robolectric.buildActivity(SettingsSweet.class, opened).setup().get();
		TabHost tabs = settings.getTabHost();
		ShadowTabHost shadowTabs = shadowOf(tabs);
		// titles and screens are parallel arrays: index i pairs a tab's label with the activity
		// its content intent must name, so both need the same length and order.
		int[] titles = {R.string.tabs_general_title, R.string.tabs_location_title, R.string.tabs_motion_title, R.string.tabs_sound_title};
		Class<?>[] screens = {PreferenceGeneral.class, PreferenceLocation.class, PreferenceMotion.class, PreferenceSound.class};
		for (int i = 0; i < titles.length; i++)
		{
			String title = settings.getString(titles[i]);
			// Tabs are looked up by a tag equal to their title string.
			ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowTabs.getSpecByTag(title));
			assertEquals(title, spec.getIndicatorLabel());
			Intent content = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			// Each tab activity is built from its own content intent and must still be running
			// after setup.
			Activity tab = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), content).setup().get();
			assertFalse(tab.isFinishing());
		}
	}

	@Test
	public void generalTabSavesEveryChange() throws Exception
	{
		PreferenceGeneral general = openGeneral();
		ToggleButton wifi = general.findViewById(R.id.ToggleButtonWifi);
		// The toggle is flipped relative to its loaded state, and the old state is the getBoolean
		// default, so a key that was never written fails the check.
		boolean was = wifi.isChecked();
		Host.tap(wifi);
		assertEquals(!was, Host.prefs().getBoolean("ActiveWifi", was));
		// Sunday was never touched, yet it must read true, so opening the screen has already
		// stored the day defaults.
		assertTrue(Host.prefs().getBoolean("ActiveDaySun", false));

		Host.tap(general.findViewById(R.id.checkDayTue));
		// The default of true means this passes only if false was actually written.
		assertFalse(Host.prefs().getBoolean("ActiveDayTue", true));

		((Spinner) general.findViewById(R.id.interval)).setSelection(2);
		// The spinner's selection reaches its listener through the main looper, so the test waits
		// for the stored value instead of reading it at once.
		Host.waitFor("the interval to be stored", () -> Host.prefs().getInt("Interval", -1) == 2);

		general.findViewById(R.id.startTime).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's callback run before the display and the stored string are read;
		// 9 and 5 must both appear as " 09:05 ", padded to two digits with a space on each side.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" 09:05 ", ((TextView) general.findViewById(R.id.startTimeDisplay)).getText().toString());
		assertEquals(" 09:05 ", Host.prefs().getString("StartTime", ""));

		// Menu.FIRST picks the first options item, and the newest dialog's title must be the
		// general help text.
		Host.select(general, Host.menu(general), android.view.Menu.FIRST);
		assertEquals(general.getString(R.string.help_general), Host.latestTitle().toString());
	}

	@Test
	public void generalTabIsLockedWhileActive()
	{
		// With the service marked active, opening the screen must raise the access alert at once.
		Host.prefs().edit().putInt("SweetDreamsActive", 1).commit();
		PreferenceGeneral general = openGeneral();
		assertEquals(general.getString(R.string.alert_access_setting), shadowOf(Host.latestAlert()).getMessage().toString());

		// Every control, the two buttons included, is tapped; both stored checks must stay true
		// and the latest alert must still carry the same message.
		int[] controls = {R.id.ToggleButtonWifi, R.id.ToggleButtonScreen, R.id.checkDayMon, R.id.calls, R.id.startTime};
		for (int id : controls)
		{
			Host.tap(general.findViewById(id));
		}
		assertTrue(Host.prefs().getBoolean("ActiveWifi", false));
		assertTrue(Host.prefs().getBoolean("ActiveDayMon", false));
		assertEquals(general.getString(R.string.alert_access_setting), shadowOf(Host.latestAlert()).getMessage().toString());
	}

	/** Opens the call dialog from the button and hands back its view. */
	private static View callDialog(PreferenceGeneral general)
	{
		general.findViewById(R.id.calls).performClick();
		return shadowOf(Host.latestAlert()).getView();
	}

	private static void pressContinue()
	{
		// The neutral button is the dialog's continue button; idling afterwards lets the stored
		// values and the label update before the asserts run.
		Host.latestAlert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callDialogEncodesTheAction()
	{
		PreferenceGeneral general = openGeneral();
		Button calls = general.findViewById(R.id.calls);

		View view = callDialog(general);
		((RadioButton) view.findViewById(R.id.radioVolume)).setChecked(true);
		((SeekBar) view.findViewById(R.id.seekCalls)).setProgress(60);
		((SeekBar) view.findViewById(R.id.seekNotif)).setProgress(40);
		((CheckBox) view.findViewById(R.id.checkVibrate)).setChecked(true);
		// The percentage text follows the seek bar as it moves, written with a leading space.
		assertEquals(" 60%", ((TextView) view.findViewById(R.id.porCalls)).getText().toString());
		pressContinue();
		// Volume with vibrate is stored as action 5 with both percentages, and the label joins the
		// volume string and " 60%", the notification string and " 40%", and the vibrate string,
		// separated by slashes.
		assertEquals(5, Host.prefs().getInt("ActionCall", -1));
		assertEquals(60, Host.prefs().getInt("ActionCallPorcent", -1));
		assertEquals(40, Host.prefs().getInt("ActionNotificationPorcent", -1));
		assertEquals(general.getString(R.string.preferences_general_Vol) + " 60%/" + general.getString(R.string.preferences_general_Not)
			+ " 40%/" + general.getString(R.string.preferences_general_Vib), calls.getText().toString());

		// Reopening the dialog on the same activity must show the choices that were just saved.
		view = callDialog(general);
		assertTrue(((RadioButton) view.findViewById(R.id.radioVolume)).isChecked());
		assertTrue(((CheckBox) view.findViewById(R.id.checkVibrate)).isChecked());
		assertEquals(60, ((SeekBar) view.findViewById(R.id.seekCalls)).getProgress());
		((RadioButton) view.findViewById(R.id.radioSilent)).setChecked(true);
		((CheckBox) view.findViewById(R.id.checkVibrate)).setChecked(false);
		pressContinue();
		// Silent without vibrate is action 1, and both percentages are reset to 0.
		assertEquals(1, Host.prefs().getInt("ActionCall", -1));
		assertEquals(0, Host.prefs().getInt("ActionCallPorcent", -1));
		assertEquals(0, Host.prefs().getInt("ActionNotificationPorcent", -1));
		assertEquals(general.getString(R.string.preferences_general_silent_mode), calls.getText().toString());

		// A newly built screen must restore the saved choices from storage, not from the previous
		// activity's dialog.
		view = callDialog(openGeneral());
		assertTrue(((RadioButton) view.findViewById(R.id.radioSilent)).isChecked());
		assertFalse(((CheckBox) view.findViewById(R.id.checkVibrate)).isChecked());
	}
}
