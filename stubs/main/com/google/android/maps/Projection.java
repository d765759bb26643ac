/*
 * Stand-in for Google's map library (com.google.android.maps), which no registry serves in a
 * form that runs: only the members this app calls, with no tiles, network or renderer behind
 * them. Converts between points and the map view's pixels around its centre at its zoom, with
 * Web Mercator arithmetic on a world of 256 x 2^zoom pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection
{
	private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;

	private final MapView mapView;

	Projection(MapView mapView)
	{
		this.mapView = mapView;
	}

	private double worldSize()
	{
		return 256.0 * Math.pow(2, mapView.zoom);
	}

	private double worldX(GeoPoint point)
	{
		return (point.getLongitudeE6() / 1e6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(GeoPoint point)
	{
		double lat = Math.toRadians(point.getLatitudeE6() / 1e6);
		return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize();
	}

	public Point toPixels(GeoPoint in, Point out)
	{
		if (out == null)
		{
			out = new Point();
		}
		out.x = (int) Math.round(worldX(in) - worldX(mapView.center) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in) - worldY(mapView.center) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y)
	{
		double wx = worldX(mapView.center) + x - mapView.getWidth() / 2.0;
		double wy = worldY(mapView.center) + y - mapView.getHeight() / 2.0;
		double lon = wx / worldSize() * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	public float metersToEquatorPixels(float meters)
	{
		return (float) (meters * worldSize() / EARTH_CIRCUMFERENCE);
	}
}
