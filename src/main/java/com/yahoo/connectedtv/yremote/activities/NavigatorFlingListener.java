/*
 * Turns fling gestures on the navigator's gesture area into up, down, left or right navigation
 * commands.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.yahoo.connectedtv.ycommand.NavigationInputCommand;
import com.yahoo.connectedtv.ycommand.Utilities;

final class NavigatorFlingListener extends GestureDetector.SimpleOnGestureListener {

	final NavigatorActivity activity;

	NavigatorFlingListener(NavigatorActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Flings that start on a transparent pixel of the gesture bitmap are ignored, so only
			// swipes begun on the drawn pad count.
			if (this.activity.gestureBitmap.getPixel(Math.round(e1.getX()), Math.round(e1.getY())) != Color.TRANSPARENT) {
				// A direction needs more than 100 pixels of travel and more than 200 of speed on
				// its axis. Vertical checks come first, so a fling from (0,0) to (150,150) sends
				// press_down.
				if(e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 200){
					this.activity.sendCommand(new NavigationInputCommand("press_up"));
				} else if(e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 200){
					this.activity.sendCommand(new NavigationInputCommand("press_down"));
				} else if(e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 200){
					this.activity.sendCommand(new NavigationInputCommand("press_left"));
				} else if(e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 200){
					this.activity.sendCommand(new NavigationInputCommand("press_right"));
				}
			} else {
				Utilities.log("touched originated in transparent area");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
