/*
 * Opens the video list screen for a tapped category, passing the category item as the "videolist"
 * extra and starting it for a result with request code 1.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;

final class VideoCategoryClickListener implements AdapterView.OnItemClickListener {

	final VideoSpotlightActivity activity;

	VideoCategoryClickListener(VideoSpotlightActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Reads the item through the AdapterView, which returns whatever its adapter holds at that
		// position.
		VideoListMethodCommand.VideoCategoryItem item = (VideoListMethodCommand.VideoCategoryItem) adapter.getItemAtPosition(position);
		Intent i = new Intent(this.activity, VideoListActivity.class);
		i.putExtra("videolist", item);
		this.activity.startActivityForResult(i, 1);
	}
}
