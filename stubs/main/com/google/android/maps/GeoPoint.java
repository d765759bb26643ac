/*
 * Stand-in for Google's map library (com.google.android.maps), which no registry serves in a
 * form that runs: only the members this app calls, with no tiles, network or renderer behind
 * them. A point on the map, held in microdegrees.
 */
package com.google.android.maps;

public class GeoPoint
{
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6)
	{
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return latitudeE6;
	}

	public int getLongitudeE6()
	{
		return longitudeE6;
	}
}
