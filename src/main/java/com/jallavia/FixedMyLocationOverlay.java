/*
 * The device's position on the location screen's map, drawn with the app's own marker.
 */
package com.jallavia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * Replaces the drawing of the device's position with one bitmap centred on the fix.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay
{
	private final Bitmap marker;

	public FixedMyLocationOverlay(Context context, MapView mapView)
	{
		super(context, mapView);
		// Decoded once here and reused on every draw.
		marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.mylocation);
	}

	@Override
	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when)
	{
		Point point = mapView.getProjection().toPixels(myLocation, null);
		// Half the bitmap's size is subtracted so its centre, not its top-left corner, sits on the
		// fix: a marker 40 pixels wide starts 20 pixels left of the point.
		canvas.drawBitmap(marker, point.x - marker.getWidth() / 2f, point.y - marker.getHeight() / 2f, null);
	}
}
