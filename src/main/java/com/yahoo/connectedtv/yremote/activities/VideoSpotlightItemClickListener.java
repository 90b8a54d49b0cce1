/*
 * Opens the detail screen for a tapped spotlight video, passing the item from the spotlight
 * adapter in a bundle under "videoitem".
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;

final class VideoSpotlightItemClickListener implements AdapterView.OnItemClickListener {

	final VideoSpotlightActivity activity;

	VideoSpotlightItemClickListener(VideoSpotlightActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		VideoListMethodCommand.VideoListItem item = (VideoListMethodCommand.VideoListItem) this.activity.spotlightAdapter
				.getItem(position);
		Intent intent = new Intent(this.activity.getApplicationContext(),
				VideoItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("videoitem", item);
		intent.putExtras(bundle);
		// Request code 2 keeps results from this path apart from the category list's code 1 in the
		// same activity.
		this.activity.startActivityForResult(intent, 2);
	}
}
