/*
 * Stand-in for Google's map library (com.google.android.maps), which no registry serves in a
 * form that runs: only the members this app calls, with no tiles, network or renderer behind
 * them. Follows the device's position through the LocationManager while enabled, and draws
 * it as a dot.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay implements LocationListener
{
	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

	private final LocationManager locationManager;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView)
	{
		this.mapView = mapView;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		paint.setColor(0xFF2060D0);
	}

	/** Starts following the enabled providers, from their newest known fix. */
	public boolean enableMyLocation()
	{
		boolean any = false;
		for (String provider : PROVIDERS)
		{
			if (locationManager.isProviderEnabled(provider))
			{
				locationManager.requestLocationUpdates(provider, 1000, 0, this);
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (lastFix == null || known.getTime() > lastFix.getTime()))
				{
					lastFix = known;
				}
				any = true;
			}
		}
		return any;
	}

	public void disableMyLocation()
	{
		locationManager.removeUpdates(this);
	}

	public GeoPoint getMyLocation()
	{
		if (lastFix == null)
		{
			return null;
		}
		return new GeoPoint((int) Math.round(lastFix.getLatitude() * 1e6), (int) Math.round(lastFix.getLongitude() * 1e6));
	}

	@Override
	public void onLocationChanged(Location location)
	{
		lastFix = location;
		mapView.postInvalidate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		if (lastFix != null)
		{
			drawMyLocation(canvas, mapView, lastFix, getMyLocation(), lastFix.getTime());
		}
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when)
	{
		Point point = mapView.getProjection().toPixels(myLocation, null);
		canvas.drawCircle(point.x, point.y, 8, paint);
	}
}
