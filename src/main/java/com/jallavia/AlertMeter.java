/*
 * Shows the microphone level of the sound test as a bar on the scale the service judges sound by:
 * one step is (level - 60) / 6, so the bar starts at 60 dB and each step adds 6 dB. The threshold
 * is marked at its step; the part of the bar past it, which the service would take for a waking
 * sleeper, is drawn in a warning colour. While resting, no level is shown.
 */
package com.jallavia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AlertMeter extends View
{
	private static final double STEPS = 6;

	private final Paint scalePaint = new Paint();
	private final Paint levelPaint = new Paint();
	private final Paint alertPaint = new Paint();
	private final Paint markPaint = new Paint();
	private boolean running;
	private double valor;
	private int thresold;

	public AlertMeter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scalePaint.setColor(0xFF303030);
		levelPaint.setColor(0xFF2E9E3E);
		alertPaint.setColor(0xFFD03020);
		markPaint.setColor(0xFFFFFFFF);
		markPaint.setStrokeWidth(3);
	}

	/** Shows readings when true; rests when false. */
	public void run(boolean running)
	{
		this.running = running;
		invalidate();
	}

	/** The level in dB, as SoundEngine sends it. */
	public void setValor(double valor)
	{
		this.valor = valor;
		invalidate();
	}

	/** The step past which sound counts as awake. */
	public void setThresold(int thresold)
	{
		this.thresold = thresold;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float stepWidth = (float) (getWidth() / STEPS);
		float mark = thresold * stepWidth;
		canvas.drawRect(0, 0, getWidth(), getHeight(), scalePaint);
		if (running)
		{
			double steps = Math.max(0, Math.min(STEPS, (valor - 60.0) / 6.0));
			float level = (float) (steps * stepWidth);
			canvas.drawRect(0, 0, Math.min(level, mark), getHeight(), levelPaint);
			if (level > mark)
			{
				canvas.drawRect(mark, 0, level, getHeight(), alertPaint);
			}
		}
		canvas.drawLine(mark, 0, mark, getHeight(), markPaint);
	}
}
