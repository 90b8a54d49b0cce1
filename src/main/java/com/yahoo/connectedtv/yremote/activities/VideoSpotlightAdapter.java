/*
 * Renders spotlight entries as rows with a thumbnail, title and date, reusing a recycled row when
 * one is given.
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

final class VideoSpotlightAdapter extends ArrayAdapter<Object> {
	final VideoSpotlightActivity activity;

	public VideoSpotlightAdapter(VideoSpotlightActivity activity, Context context,
			Object[] objects) {
		super(context, R.layout.video_list, objects);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout entry;
		// Reused rows keep their layout, and each field is rewritten below.
		if (convertView != null) {
			entry = (RelativeLayout) convertView;
		} else {
			entry = (RelativeLayout) this.activity.getLayoutInflater().inflate(
					R.layout.video_spotlight_item, parent, false);
		}
		// Elements arrive as Object, so each is cast to a video list item; any other type throws.
		VideoListMethodCommand.VideoListItem item = (VideoListMethodCommand.VideoListItem) this.getItem(position);
		ImageView thumb = (ImageView) entry.findViewById(R.id.video_entry_thumb);
		// This loader call passes an extra true argument that the plain list adapter does not
		// pass.
		new ImageLoader(ImageLoader.buildCandidates(item.thumbnail), this.activity, thumb, true)
				.load();
		TextView nameText = (TextView) entry.findViewById(R.id.video_entry_name);
		nameText.setText(item.title);
		TextView dateText = (TextView) entry.findViewById(R.id.video_entry_date);
		// Seconds are scaled to milliseconds before formatting, so a timestamp of 60 becomes 60000
		// ms.
		dateText.setText(new Date(item.timestamp * 1000L).toString());
		return entry;
	}
}
