package com.jallavia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
* This class extends Overlay and displays a Geofence radius on screen
*/
public class ZoneOverlay extends Overlay {
 
	private float miniCircleRadius = 3;   // radius of the small circle drawn at the center
	private float currCircleRadius = 50;  // the radius currently drawn on screen
	private final Bitmap bmp;             // a bitmap of the marker image
	private final Paint fillPaint;        // paints for the circle stroke and fill
	private final Paint strokePaint;
	private final Paint dottedStrokePaint;
	private final int strokeWidth = 3;    // width of the circle stroke border
	private GeoPoint gpoint;              // the circle is placed in this geographical point
	private int iRatio;
	private boolean currentlyDraggingCircle = false;  // the user is dragging the circle
  
	public ZoneOverlay(Bitmap bmp, GeoPoint gp, int Ratio) {
		this.bmp = bmp; // the marker image
	 
		this.gpoint = gp;
		this.iRatio = Ratio;
		
		this.currCircleRadius = iRatio;
	    	 
	    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    fillPaint.setARGB(64, 255, 119, 107);   // transparent color for circle
	    
	    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    strokePaint.setARGB(255, 255, 119, 107);
	    strokePaint.setStyle(Paint.Style.STROKE);
	    strokePaint.setStrokeWidth(strokeWidth);

	    dottedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    dottedStrokePaint.setARGB(255, 148, 154, 170);
	    dottedStrokePaint.setStyle(Paint.Style.STROKE);
	    dottedStrokePaint.setStrokeWidth(strokeWidth);
	    dottedStrokePaint.setPathEffect(new DashPathEffect(new float[] { 20, 7.5f }, 0));
    
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The map draws each overlay twice, shadow pass first; drawing only in the second keeps
		// the semi-transparent fill as light as it is meant to be.
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection(); 
		Point point = projection.toPixels(gpoint, null); // gpoint is the center of the circle and position of the marker
	
		if(!currentlyDraggingCircle) {
			// A metre on the ground spans 1/cos(latitude) times the pixels it spans at the equator.
			float pixels = (float) (projection.metersToEquatorPixels(iRatio) / Math.cos(Math.toRadians(gpoint.getLatitudeE6() / 1e6)));
			currCircleRadius = pixels;

			// the circle with a semi-transparent fill and a darker border
			drawCircle(canvas, fillPaint, point, currCircleRadius);
			drawCircle(canvas, strokePaint, point, currCircleRadius);
			drawCircle(canvas, strokePaint, point, miniCircleRadius);
	 
			// draw the marker image on top of the circle 
			canvas.drawBitmap(bmp, point.x-18, point.y-18, null);
		}
		else {
			drawCircle(canvas, dottedStrokePaint, point, currCircleRadius);
		}
	 
		super.draw(canvas, mapView, shadow);
	}
  
	private void drawCircle(Canvas canvas, Paint paint, Point center, float radius) {
		RectF circleRect = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
		canvas.drawOval(circleRect, paint);
	}
 
}
