/*
 * Draws a radar bitmap with a crosshair centred at (65, 65). Once the view is made visible, it
 * also draws a translucent circle at the held tilt and a ball at the current tilt. The tilt comes
 * from onSensorChanged, setHold freezes the current reading as the circle centre, and setThresold
 * sets the circle radius. Each change invalidates the view so onDraw redraws everything from these
 * fields.
 */
package com.jallavia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a radar-style spirit level with the held position circle and the current tilt ball.
 *
 */
public class SendroidView extends View {
	
	private Typeface	mFont;
	private Paint 		mPaint;
	private Paint		mPaintRadar;
    private Bitmap		bRadar ;
    private Bitmap		bBall ;
    private int			thresold;
    private float    	xx ;
    private float    	yy;
    
    private float mAccelX = 0;
    private float mAccelY = 0;
	/**
	 * Only valid during onDraw, so drawSpiritLevel2D must not be called from anywhere else.
	 */
	private	Canvas	mCanvas;
	private	boolean visible;
	
	
	public SendroidView(Context context) {
		this(context, null);
	}
	
	public SendroidView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SendroidView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		mPaint = new Paint();
		mPaint.setTextSize(14);
		mPaint.setTypeface(mFont);
		mPaint.setAntiAlias(true);
        mPaintRadar =new Paint();
        mPaintRadar.setColor(0xAAFF776B);
        bRadar=BitmapFactory.decodeResource(this.getResources(), R.drawable.radar);
        bBall=BitmapFactory.decodeResource(this.getResources(), android.R.drawable.radiobutton_off_background);
        thresold=0;
        visible=false;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	private void SendroidTick() {
		drawSpiritLevel2D(65, 65);
	}

	public void setThresold(int value){
		// Radius in pixels: a value of 0 gives 40, 1 gives 30 and 2 gives 20, so higher values
		// shrink the circle.
		this.thresold=(2-value)*10+20;
		this.invalidate();
	}


    public void setVisible(boolean vis) {
    	visible=vis;
    	this.invalidate();
    }		
	private void drawSpiritLevel2D(int left, int top) {
		mPaint.setColor(0xFFFFFFFF);
		mPaint.setTextAlign(Paint.Align.LEFT);

		float r=50;

		mCanvas.drawBitmap(bRadar, 15, 15, mPaint);
				
		mPaint.setColor(0xFF004400);
		mCanvas.drawLine(left, top-r, left, top+r, mPaint);
		mCanvas.drawLine(left-r, top, left+r, top, mPaint);

		if(visible) {
			// Each axis is scaled so that one g of acceleration moves 50 pixels, with x mirrored.
			// For example, mAccelX equal to GRAVITY_EARTH places the ball at 65 - 50 = 15.
			mCanvas.drawCircle(left-(xx/SensorManager.GRAVITY_EARTH)*50 , top+(yy/SensorManager.GRAVITY_EARTH)*50, thresold, mPaintRadar);
			float mx=left-(mAccelX/SensorManager.GRAVITY_EARTH)*50;
			float my=top+(mAccelY/SensorManager.GRAVITY_EARTH)*50;
			// The ball bitmap is drawn 9 pixels up and to the left of the computed point.
			mCanvas.drawBitmap(bBall, mx-9 , my-9, mPaint);
		}
	}
	
	public void setHold() {
		xx=mAccelX;
		yy=mAccelY;
		this.invalidate();
	}
				
	@Override
	public void onDraw(Canvas canvas) {
		mCanvas = canvas;
		SendroidTick();
	}
	
	public void onAccuracyChanged(int sensor, int accuracy) {
	}
	
	/**
	 * Only accelerometer events are handled, and other sensor types are ignored. postInvalidate
	 * allows this to be called from a thread other than the main one.
	 */
	public void onSensorChanged(int sensor, SensorEvent event) {

		switch (sensor) {
		case Sensor.TYPE_ACCELEROMETER:
			mAccelX = event.values[0];
			mAccelY = event.values[1];
			postInvalidate();
			break;
		}
	}
}
