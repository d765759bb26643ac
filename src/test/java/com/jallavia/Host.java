/*
 * What the tests need of the host (Robolectric): the app's preferences, the main looper run until
 * something has happened, taps, menus, dialogs, drawings and times around now.
 */
package com.jallavia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.IntSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

final class Host
{
	private Host()
	{
	}

	static SharedPreferences prefs()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("SweetDreams", 0);
	}

	/** Runs the main looper, its clock following, until the condition holds, for 15 s at most. */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** A finger down and up in the middle of the view, as a person taps it. */
	static void tap(View view)
	{
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity's options menu, as the host builds it. */
	static Menu menu(Activity activity)
	{
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void select(Activity activity, Menu menu, int id)
	{
		activity.onOptionsItemSelected(menu.findItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's microphone hears a square wave of the amplitude given at each read. */
	static void microphoneTone(IntSupplier amplitude)
	{
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking)
			{
				int a = amplitude.getAsInt();
				for (int i = 0; i < size; i++)
				{
					buffer[offset + i] = (short) (i % 2 == 0 ? a : -a);
				}
				return size;
			}
		});
	}

	static AlertDialog latestAlert()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence latestTitle()
	{
		return shadowOf(latestAlert()).getTitle();
	}

	/** "HH:MM" for now plus the given minutes, around the clock. */
	static String hhmm(int minutesFromNow)
	{
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, minutesFromNow);
		return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	static Bitmap draw(View view)
	{
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static int count(Bitmap bitmap, IntPredicate color)
	{
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++)
		{
			for (int x = 0; x < bitmap.getWidth(); x++)
			{
				if (color.test(bitmap.getPixel(x, y)))
				{
					n++;
				}
			}
		}
		return n;
	}
}
