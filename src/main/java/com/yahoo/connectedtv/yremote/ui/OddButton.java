/*
 * A Button that ignores touches on transparent pixels of its bitmap background and, when made
 * repeatable, keeps clicking while held. A press starts a Timer that runs a RepeatClickTask after
 * 1000 ms and then every 500 ms. Release, cancel, or a move off the bitmap or onto a transparent
 * pixel cancels it.
 */
package com.yahoo.connectedtv.yremote.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.util.Timer;

public class OddButton extends Button {
	Activity activity;
	private boolean repeating = false, repeatable = false;
	private Timer timer;
	private RepeatClickTask clickTask;

	public OddButton(Context context) {
		super(context);
	}

	public OddButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OddButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private Bitmap getBackgroundBitmap() {
		// Assumes the current background state is a BitmapDrawable; any other drawable type throws
		// ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) getBackground().getCurrent();
		return drawable.getBitmap();
	}

	private boolean isTransparentAt(int xPos, int yPos) {
		Bitmap bitmap = getBackgroundBitmap();
		return (bitmap.getPixel(xPos, yPos) == Color.TRANSPARENT);
	}

	private void stopRepeating() {
		if (repeating) {
			timer.cancel();
			repeating = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false skips the superclass, so a press on a transparent pixel gets no
			// pressed state and no click.
			if (isTransparentAt((int) event.getX(), (int) event.getY()))
				return false;

			if (repeatable && !repeating) {
				repeating = true;
				clickTask = new RepeatClickTask(this);
				timer = new Timer();
				timer.scheduleAtFixedRate(clickTask, 1000, 500);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopRepeating();
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getX(), y = (int) event.getY();

			boolean outOfBounds = true;

			// Bounds come from the bitmap, not the view, and a coordinate of zero counts as out of
			// bounds; the transparency test runs only when the touch is in bounds.
			if (y > 0 && y < getBackgroundBitmap().getHeight() && x > 0 && x < getBackgroundBitmap().getWidth()) {
				outOfBounds = false;
			}

			if (outOfBounds || isTransparentAt((int) event.getX(), (int) event.getY()))
				stopRepeating();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * A null activity leaves both settings unchanged.
	 */
	public void setRepeatable(boolean repeats, Activity act) {
		if (act != null) {
			repeatable = repeats;
			activity = act;
		}
	}
}
