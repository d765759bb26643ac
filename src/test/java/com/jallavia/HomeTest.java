/*
 * Robolectric tests of the main SweetDreams screen: the introduction dialog, which loads a
 * language-dependent asset and keeps showing at each start until its box is ticked, and the help
 * and about entries of the menu, including the pages the about dialog's buttons open. Each start
 * goes through open, which clears the recorded dialogs first, so latestAlert can only return a
 * dialog from that start.
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * Captured when the test instance is built, because two tests change the process-wide default
	 * locale and later tests must not inherit it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale()
	{
		Locale.setDefault(locale);
	}

	private static SweetDreams open()
	{
		// Without this reset, introduction would find the previous start's dialog and a start that
		// shows none could not be told apart.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(SweetDreams.class).setup().get();
	}

	/** The introduction shown by this start, with the asset it loaded; null when none shows. */
	private static AlertDialog introduction(String asset) throws Exception
	{
		// After open's reset, null here means this start showed no dialog at all.
		AlertDialog dialog = Host.latestAlert();
		if (dialog == null)
		{
			return null;
		}
		assertTrue(dialog.isShowing());
		View view = shadowOf(dialog).getView();
		String url = shadowOf((WebView) view.findViewById(R.id.introWebView)).getLastLoadedUrl();
		// Checks that the file the WebView loaded is the one the locale calls for; opening the
		// asset then fails the test if the app does not ship it.
		assertEquals("file:///android_asset/" + asset, url);
		RuntimeEnvironment.getApplication().getAssets().open(asset).close();
		return dialog;
	}

	private static void pressContinue(AlertDialog dialog, boolean ticked)
	{
		((CheckBox) shadowOf(dialog).getView().findViewById(R.id.checkIntro)).setChecked(ticked);
		// The neutral button is the dialog's continue; the looper is idled so its click handling,
		// including any preference write, has run before the caller checks.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void introductionShowsUntilItsBoxIsTicked() throws Exception
	{
		open();
		pressContinue(introduction("intro.html"), false);

		open();
		pressContinue(introduction("intro.html"), true);
		// Only a ticked box stores ActiveIntroduction as false, which is what stops the dialog at
		// the next start.
		assertFalse(Host.prefs().getBoolean("ActiveIntroduction", true));

		open();
		assertEquals(null, introduction("intro.html"));
	}

	@Test
	public void introductionFollowsTheLanguage() throws Exception
	{
		Locale.setDefault(Locale.FRENCH);
		open();
		assertNotNull(introduction("intro_fr.html"));

		Locale.setDefault(new Locale("sv"));
		open();
		// Swedish has no page of its own in this test's expectation, so the default intro.html is
		// loaded.
		assertNotNull(introduction("intro.html"));
	}

	@Test
	public void helpAndAboutFromTheMenu() throws Exception
	{
		// Turns the introduction off first so the help dialog, not the introduction, is the latest
		// alert.
		Host.prefs().edit().putBoolean("ActiveIntroduction", false).commit();
		SweetDreams activity = open();

		Host.select(activity, Host.menu(activity), SweetDreams.MENU_HELP);
		assertEquals(activity.getString(R.string.help_home), shadowOf(Host.latestAlert()).getMessage().toString());

		Host.select(activity, Host.menu(activity), SweetDreams.MENU_ABOUT);
		AlertDialog about = Host.latestAlert();
		String message = shadowOf(about).getMessage().toString();
		assertTrue(message.startsWith(activity.getString(R.string.msg_about)));
		assertTrue(message.endsWith(activity.getString(R.string.sweetdreams_url)));

		about.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://" + activity.getString(R.string.sweetdreams_url)), site.getData());

		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent twitter = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("http://" + activity.getString(R.string.twitter_url)), twitter.getData());
	}
}
