/*
 * Robolectric tests of the location screen: adding a zone by choosing add, touching the map and
 * accepting a radius; refusing a bad radius; showing and clearing a saved zone; the location
 * filter toggle and what happens when network location is off; and centring on the device,
 * switching map modes and help. Each test first enables the network provider, and the map is drawn
 * into real pixels so colours at points can be compared.
 */
package com.jallavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Native graphics make the map's drawing produce real pixels, which every colour check here
 * depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationTest
{
	// The screen's menu ids.
	private static final int MY_LOCATION = 999;
	private static final int CLEAR = 10000;
	private static final int MAP_MODE = 10001;
	private static final int ADD = 10002;
	private static final int HELP = 10003;
	/**
	 * The colour expected at the centre of a shown zone, used to tell whether the zone's pin is
	 * drawn.
	 */
	private static final int PIN = 0xFFB0302A;

	/**
	 * The shadow of the application's location service, which the activity also uses, so providers
	 * and fixes set here reach the screen.
	 */
	private final ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));

	@Before
	public void networkLocation()
	{
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private static PreferenceLocation open()
	{
		return Robolectric.buildActivity(PreferenceLocation.class).setup().get();
	}

	private static MapView map(PreferenceLocation activity)
	{
		return activity.findViewById(R.id.mapview);
	}

	/**
	 * Sends only a finger-down with no matching up; in add mode the tests expect this to open the
	 * radius dialog.
	 */
	private static void touch(MapView map, int x, int y)
	{
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Gives the radius dialog the text and accepts it. */
	private static void radius(String text)
	{
		// The latest alert is the radius dialog the preceding touch opened.
		AlertDialog dialog = Host.latestAlert();
		((EditText) dialog.findViewById(R.id.ratio_edit)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int colorAt(MapView map, Point point)
	{
		// Draws the whole map into a fresh bitmap on every call, so each colour reflects the map's
		// state at that moment.
		return Host.draw(map).getPixel(point.x, point.y);
	}

	@Test
	public void addingAZoneByTouchingTheMap()
	{
		PreferenceLocation activity = open();
		MapView map = map(activity);
		Menu menu = Host.menu(activity);
		// With no zone saved, add is offered and clear is not.
		assertTrue(menu.findItem(ADD).isEnabled());
		assertFalse(menu.findItem(CLEAR).isEnabled());

		Host.select(activity, menu, ADD);
		touch(map, 100, 120);
		// The touched pixel is turned back into a position through the same projection, so the
		// stored microdegrees must match it exactly.
		GeoPoint touched = map.getProjection().fromPixels(100, 120);
		radius("500");

		assertEquals(touched.getLatitudeE6(), Host.prefs().getInt("Location1Latitude", 0));
		assertEquals(touched.getLongitudeE6(), Host.prefs().getInt("Location1Longitude", 0));
		assertEquals(500, Host.prefs().getInt("Location1Ratio", 0));
		assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof ZoneOverlay));
		assertEquals(PIN, colorAt(map, new Point(100, 120)));
		// Once a zone is saved, add and clear swap their enabled states.
		assertFalse(menu.findItem(ADD).isEnabled());
		assertTrue(menu.findItem(CLEAR).isEnabled());

		// Once cleared, touching the map only moves it until add is chosen again.
		Host.select(activity, menu, CLEAR);
		touch(map, 100, 120);
		// The latest alert is still the radius dialog from before, now dismissed; a new radius
		// dialog would be showing.
		assertFalse(Host.latestAlert().isShowing());
	}

	@Test
	public void radiusOfTenOrNotANumberIsRefused()
	{
		PreferenceLocation activity = open();
		Host.select(activity, Host.menu(activity), ADD);
		// Both a radius of 10 and text that is not a number must show the error and store nothing,
		// so each round touches the map again to reopen the dialog.
		for (String text : new String[] {"10", "abc"})
		{
			touch(map(activity), 100, 120);
			radius(text);
			assertEquals(activity.getString(R.string.alert_ratio_error), shadowOf(Host.latestAlert()).getMessage().toString());
			// contains is used rather than getInt so that writing even a zero default would fail
			// the test.
			assertFalse(Host.prefs().contains("Location1Latitude"));
			assertFalse(Host.prefs().contains("Location1Ratio"));
		}
	}

	@Test
	public void savedZoneIsShownAndCleared()
	{
		// Seeds a zone in microdegrees with a 300 m radius before the screen opens.
		Host.prefs().edit().putInt("Location1Latitude", 40416800).putInt("Location1Longitude", -3703800).putInt("Location1Ratio", 300).commit();
		PreferenceLocation activity = open();
		MapView map = map(activity);
		Point zone = map.getProjection().toPixels(new GeoPoint(40416800, -3703800), null);
		// On opening, the map is centred on the saved zone.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), zone);
		assertEquals(PIN, colorAt(map, zone));
		// The circle spans the radius on the ground at the zone's latitude: 270 m north is inside.
		Point inside = map.getProjection().toPixels(new GeoPoint(40416800 + 270 * 1000000 / 111319, -3703800), null);
		// In integer arithmetic 270 * 1000000 / 111319 is 2425 microdegrees, about 270 m at 111319
		// m per degree, inside the 300 m radius; the corner pixel is taken as outside the circle,
		// so the two colours must differ.
		assertTrue(colorAt(map, new Point(1, 1)) != colorAt(map, inside));

		Menu menu = Host.menu(activity);
		assertFalse(menu.findItem(ADD).isEnabled());
		Host.select(activity, menu, CLEAR);
		// The position overlay is replaced, not doubled, and only the new one follows the fixes.
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof FixedMyLocationOverlay).count());
		assertEquals(1, locations.getLocationUpdateListeners().stream().filter(l -> l instanceof FixedMyLocationOverlay).count());
		// Clearing stores zeros rather than removing the keys; the -1 default would show if they
		// were removed.
		assertEquals(0, Host.prefs().getInt("Location1Latitude", -1));
		assertEquals(0, Host.prefs().getInt("Location1Longitude", -1));
		assertTrue(menu.findItem(ADD).isEnabled());
		assertFalse(menu.findItem(CLEAR).isEnabled());
		// The pin is no longer drawn at the zone's old pixel.
		assertTrue(PIN != colorAt(map, zone));
	}

	@Test
	public void filterToggle()
	{
		PreferenceLocation activity = open();
		ToggleButton toggle = activity.findViewById(R.id.ToggleButtonLocation);
		// A tap with the night mode inactive stores the filter as on.
		Host.tap(toggle);
		assertTrue(Host.prefs().getBoolean("ToggleButtonLocation", false));

		Host.prefs().edit().putInt("SweetDreamsActive", 1).commit();
		toggle = open().findViewById(R.id.ToggleButtonLocation);
		Host.tap(toggle);
		// While the night mode is active, the tap leaves the stored value as it was, still true.
		assertTrue(Host.prefs().getBoolean("ToggleButtonLocation", false));

		Host.prefs().edit().putInt("SweetDreamsActive", 0).commit();
		// With the network provider off, opening the screen shows the disabled alert and switches
		// the filter off, both stored and on the button.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity = open();
		assertEquals(activity.getString(R.string.gps_disabled_actived), shadowOf(Host.latestAlert()).getMessage().toString());
		assertFalse(Host.prefs().getBoolean("ToggleButtonLocation", true));
		assertFalse(((ToggleButton) activity.findViewById(R.id.ToggleButtonLocation)).isChecked());
	}

	@Test
	public void myLocationMapModeAndHelp()
	{
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(41.3851);
		fix.setLongitude(2.1734);
		fix.setTime(System.currentTimeMillis());
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		// A saved zone elsewhere makes the map start somewhere other than the fix, so centring on
		// the fix is a real move.
		Host.prefs().edit().putInt("Location1Latitude", 40416800).putInt("Location1Longitude", -3703800).commit();
		PreferenceLocation activity = open();
		MapView map = map(activity);
		Menu menu = Host.menu(activity);

		Host.select(activity, menu, MY_LOCATION);
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		// The centre must match the fix to within 0.0001 degrees, that is 100 microdegrees.
		assertEquals(41.3851, centre.getLatitudeE6() / 1e6, 0.0001);
		assertEquals(2.1734, centre.getLongitudeE6() / 1e6, 0.0001);

		Point corner = new Point(1, 1);
		int mapColor = colorAt(map, corner);
		Host.select(activity, menu, MAP_MODE);
		// The sub-menu's second item switches the map's look so the corner pixel changes, and the
		// first item must bring back exactly the earlier colour.
		activity.onOptionsItemSelected(menu.findItem(MAP_MODE).getSubMenu().getItem(1));
		int satelliteColor = colorAt(map, corner);
		assertTrue(mapColor != satelliteColor);
		activity.onOptionsItemSelected(menu.findItem(MAP_MODE).getSubMenu().getItem(0));
		assertEquals(mapColor, colorAt(map, corner));

		Host.select(activity, menu, HELP);
		// The help menu entry shows a dialog titled with the location filter's help string.
		assertEquals(activity.getString(R.string.help_filter_location), Host.latestTitle().toString());
	}
}
