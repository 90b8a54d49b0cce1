/*
 * Sends a navigation string made of "press_" plus the stored button name on every click, so a
 * button named "ok" sends "press_ok".
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

final class NavigatorButtonClickListener implements View.OnClickListener {

	final NavigatorActivity activity;
	private String buttonName;

	public NavigatorButtonClickListener(NavigatorActivity activity,
			String buttonName) {
		this.activity = activity;
		this.buttonName = buttonName;
	}

	@Override
	public final void onClick(View v) {
		this.activity.sendNavigation("press_" + this.buttonName);
	}

}
