/*
 * A Gallery whose fling moves the selection by exactly one item and ignores velocity. A rightward
 * fling selects the previous item and a leftward one the next, stopping at either end.
 */
package com.yahoo.connectedtv.yremote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

public class SpotlightGallery extends Gallery {

	public SpotlightGallery(Context context) {
		super(context);
	}

	public SpotlightGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpotlightGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2,
			float velocityX, float velocityY) {
		// For example, x moving from 200 to 80 is leftward, so position 3 becomes 4; equal x
		// values select nothing.
		boolean goLeft = event2.getX() < event1.getX() ? true : false;
		boolean goRight = event2.getX() > event1.getX() ? true : false;

		if (goRight) {
			if (this.getSelectedItemPosition() != 0) {
				this.setSelection(this.getSelectedItemPosition() - 1, true);
			}
		} else if (goLeft) {
			if (this.getSelectedItemPosition() != this.getCount() - 1)
				this.setSelection(this.getSelectedItemPosition() + 1, true);
		}
		// The Gallery's own fling handling is never called, and the result is always false.
		return false;
	}

}
