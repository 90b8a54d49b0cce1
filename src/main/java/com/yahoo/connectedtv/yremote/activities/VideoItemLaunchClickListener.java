/*
 * Builds a JSON method call that carries the current video item, sends it as a widget launch
 * command, then reports RESULT_OK and closes the screen.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.Activity;
import android.view.View;

import com.yahoo.connectedtv.ycommand.WidgetLaunchMethodCommand;

import org.json.JSONException;
import org.json.JSONObject;

final class VideoItemLaunchClickListener implements View.OnClickListener {

	final VideoItemActivity activity;

	VideoItemLaunchClickListener(VideoItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		JSONObject methodJSON = new JSONObject();
		try {
			methodJSON.put("method", "launchyahoovideo");
			methodJSON.put("videoItem", this.activity.videoItem.toJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WidgetLaunchMethodCommand cmd = new WidgetLaunchMethodCommand("justdoit",
				"com.yahoo.widgets.tv.yahoovideo", methodJSON.toString());
		this.activity.sendCommand(cmd);
		this.activity.setResult(Activity.RESULT_OK);
		this.activity.finish();
	}
}
