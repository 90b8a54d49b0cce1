/*
 * Renders each video list item as a row with a thumbnail, title and date, reusing a recycled row
 * when one is given.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;
import com.yahoo.connectedtv.yremote.util.ImageLoader;

import java.util.Date;
import java.util.List;

final class VideoListAdapter extends ArrayAdapter<VideoListMethodCommand.VideoListItem> {
	final VideoListActivity activity;

	public VideoListAdapter(VideoListActivity activity, Context context,
			List<VideoListMethodCommand.VideoListItem> objects) {
		// The layout id passed to the superclass is not used for rows, because getView inflates
		// its own item layout.
		super(context, R.layout.video_list, objects);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout entry;
		if (convertView != null) {
			entry = (RelativeLayout) convertView;
		} else {
			entry = (RelativeLayout) this.activity.getLayoutInflater().inflate(
					R.layout.video_list_item, parent, false);
		}
		VideoListMethodCommand.VideoListItem item = this.getItem(position);
		ImageView thumb = (ImageView) entry.findViewById(R.id.video_entry_thumb);
		// A new loader starts on every bind, including for recycled rows, and fetches from
		// candidates built from the item's thumbnail.
		new ImageLoader(ImageLoader.buildCandidates(item.thumbnail), this.activity, thumb).load();
		TextView nameText = (TextView) entry.findViewById(R.id.video_entry_name);
		nameText.setText(item.title);
		TextView dateText = (TextView) entry.findViewById(R.id.video_entry_date);
		// The timestamp is in seconds and is scaled to milliseconds, so 1000 becomes 1000000 ms,
		// shown in Date's default text format.
		dateText.setText(new Date(item.timestamp * 1000L).toString());
		return entry;
	}
}
