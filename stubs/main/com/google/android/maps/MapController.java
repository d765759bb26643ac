/*
 * Stand-in for Google's map library (com.google.android.maps), which no registry serves in a
 * form that runs: only the members this app calls, with no tiles, network or renderer behind
 * them. Moves a MapView: sets its zoom and its centre.
 */
package com.google.android.maps;

public class MapController
{
	private final MapView mapView;

	MapController(MapView mapView)
	{
		this.mapView = mapView;
	}

	public int setZoom(int zoomLevel)
	{
		mapView.zoom = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Centres the map on the point at once. */
	public void animateTo(GeoPoint point)
	{
		mapView.center = point;
		mapView.invalidate();
	}
}
