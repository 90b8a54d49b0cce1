/*
 * Builds rows for the widget list. Each item is a Map whose "name" fills a text view and whose
 * "iconURL" is loaded into an image view through ImageLoader. Rows are reused when the list hands
 * back an old view.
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
import com.yahoo.connectedtv.yremote.util.ImageLoader;

import java.util.Map;

final class WidgetListAdapter extends ArrayAdapter {
    final WidgetListActivity activity;

    public WidgetListAdapter(WidgetListActivity activity, Context context, Object[] items) {
        super(context, R.layout.widget_list, items);
        this.activity = activity;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layout;
        // Reusing convertView avoids inflating a layout for every row; it is cast to
        // RelativeLayout because this adapter inflates only widget_list_item.
        if (convertView != null) {
            layout = (RelativeLayout) convertView;
        } else {
            layout = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.widget_list_item, parent, false);
        }
        Map map = (Map) getItem(position);
        String iconUrl = (String) map.get("iconURL");
        // A missing or empty URL, or the literal text "null", falls back to a fixed default icon.
        if (iconUrl == null || iconUrl.equals("") || iconUrl.equals("null")) {
            iconUrl = "http://l.yimg.com/a/i/us/cl/dhs/cl/dt_1.png";
        }
        ImageView iconView = (ImageView) layout.findViewById(R.id.widget_entry_icon);
        // A new loader is created on each getView call, including for recycled rows.
        ImageLoader imageLoader = new ImageLoader(iconUrl, activity, iconView);
        imageLoader.load();
        ((TextView) layout.findViewById(R.id.widget_entry_name)).setText((CharSequence) map.get("name"));
        return layout;
    }
}
