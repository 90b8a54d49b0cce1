/*
 * Opens the detail screen for a tapped video: it takes the item from the activity's video adapter,
 * puts it in a bundle under "videoitem" and starts the screen with request code 1.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;

final class VideoListItemClickListener implements AdapterView.OnItemClickListener {

	final VideoListActivity activity;

	VideoListItemClickListener(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		VideoListMethodCommand.VideoListItem item = (VideoListMethodCommand.VideoListItem) this.activity.videoAdapter
				.getItem(position);
		// The application context serves as the intent's context, while the explicit class still
		// decides the target.
		Intent intent = new Intent(this.activity.getApplicationContext(),
				VideoItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("videoitem", item);
		intent.putExtras(bundle);
		this.activity.startActivityForResult(intent, 1);
	}
}
