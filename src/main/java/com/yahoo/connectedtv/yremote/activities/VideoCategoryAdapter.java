/*
 * Shows each video category item as a row whose text is the category name, inflating the row
 * layout only when no recycled view is given.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;

final class VideoCategoryAdapter extends
		ArrayAdapter<Object> {
	final VideoSpotlightActivity activity;

	public VideoCategoryAdapter(VideoSpotlightActivity activity, Context context,
			int resourceID, Object[] objects) {
		super(context, resourceID, objects);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout entry;
		// A recycled row is reused as it is; only its name text is rewritten below.
		if (convertView != null) {
			entry = (RelativeLayout) convertView;
		} else {
			entry = (RelativeLayout) this.activity.getLayoutInflater().inflate(
					R.layout.video_category_list_item, parent, false);
		}
		// The cast requires every element passed in to be a VideoCategoryItem; any other type
		// throws ClassCastException.
		VideoListMethodCommand.VideoCategoryItem item = (VideoListMethodCommand.VideoCategoryItem) this.getItem(position);
		TextView nameText = (TextView) entry.findViewById(R.id.video_entry_name);
		nameText.setText(item.name);
		return entry;
	}
}
