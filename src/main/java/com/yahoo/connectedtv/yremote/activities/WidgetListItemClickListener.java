/*
 * On a row tap, reads that row's map, sends a widget launch command built from its "widgetID"
 * through the activity, then finishes the activity.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;
import android.widget.AdapterView;

import com.yahoo.connectedtv.ycommand.WidgetLaunchMethodCommand;

import java.util.Map;

final class WidgetListItemClickListener implements AdapterView.OnItemClickListener {
    final WidgetListActivity activity;

    WidgetListItemClickListener(WidgetListActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Map map = (Map) parent.getItemAtPosition(position);
        // The first constructor argument is a fixed string, so only the widget ID changes from row
        // to row.
        WidgetLaunchMethodCommand command = new WidgetLaunchMethodCommand("idontcare", (String) map.get("widgetID"));
        activity.sendCommand(command);
        activity.finish();
    }
}
