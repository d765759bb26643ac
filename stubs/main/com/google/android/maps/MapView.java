/*
 * Stand-in for Google's map library (com.google.android.maps), which no registry serves in a
 * form that runs: only the members this app calls, with no tiles, network or renderer behind
 * them. A view of the map: a plain background, light for the map mode and dark for the
 * satellite mode, with each overlay of its live list drawn over it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	static final int MAX_ZOOM = 21;
	static final int MAP_COLOR = 0xFFE8E4D8;
	static final int SATELLITE_COLOR = 0xFF2F3B28;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** No zoom controls are drawn here. */
	public void setBuiltInZoomControls(boolean on)
	{
	}

	/** No street view layer is drawn here. */
	public void setStreetView(boolean on)
	{
	}

	public void setSatellite(boolean on)
	{
		satellite = on;
		invalidate();
	}

	public MapController getController()
	{
		return controller;
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public Projection getProjection()
	{
		return new Projection(this);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawColor(satellite ? SATELLITE_COLOR : MAP_COLOR);
		for (Overlay overlay : new ArrayList<Overlay>(overlays))
		{
			overlay.draw(canvas, this, false);
		}
	}
}
