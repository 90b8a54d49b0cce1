/*
 * Lists the widgets on the connected device, backed by a static widgetCache that other screens
 * also read. onCreate shows whatever the cache holds and raises a loading dialog only when it is
 * empty. onInitialize registers the command classes. Each WidgetListServiceCommand reply then
 * replaces the cache through cacheWidgetList, rebuilds the adapter and removes the dialog.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ListView;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.ycommand.WidgetListServiceCommand;
import com.yahoo.connectedtv.yremote.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WidgetListActivity extends CommunicationBaseActivity {
    
    private ListView widgetListView;
    private WidgetListAdapter widgetAdapter;
    
    private static final ArrayList commandClasses = new WidgetServiceCommandList();
    
    /**
     * Public and static so VideoSpotlightActivity can check for the video widget without a new
     * request; it starts as an empty array.
     */
    public static Object[] widgetCache = new Object[0];
    private static Map widgetMap = new HashMap();
    
    /**
     * Also called by VideoSpotlightActivity, so a widget list received on either screen refreshes
     * the shared cache.
     */
    public static void cacheWidgetList(WidgetListServiceCommand widgetList) {
        Utilities.log("Got new widget list, updating cache");
        // toArray copies into a new array, so later changes to the command's list do not reach the
        // cache.
        widgetCache = widgetList.getWidgets().toArray();        
    }

    @Override
    protected final void onCommandReceived(AbstractCommand command) {
        if (command instanceof WidgetListServiceCommand) {
            cacheWidgetList((WidgetListServiceCommand) command);
            // A new adapter is built because the old one still refers to the previous array.
            widgetAdapter = new WidgetListAdapter(this, 
                    this, widgetCache);
            widgetListView.setAdapter(widgetAdapter);
            removeDialog(0);
        }
    }

    @Override
    protected final void onInitialize() {
        sendClassList(commandClasses);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.widget_list);
        
        widgetListView = (ListView) this.findViewById(R.id.widgetList);

        Utilities.log("widgetListView: " + widgetListView);
        widgetListView.setOnItemClickListener(new WidgetListItemClickListener(this));
                        
        widgetAdapter = new WidgetListAdapter(this, this, widgetCache);
        widgetListView.setAdapter(widgetAdapter);
        Utilities.log("widgetListCache");
        Utilities.log(widgetCache);
        Utilities.log(widgetCache.length);
        // A non-empty cache is shown at once with no dialog, and a later reply refreshes it.
        if (widgetCache.length == 0) {
            showDialog(0);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = ProgressDialog.show(this, "", 
                        getString(R.string.widgetlist_loading_dialog), true);
                dialog.setCancelable(true);
                // Cancelling the loading dialog is handed to WidgetListCancelListener.
                dialog.setOnCancelListener(new WidgetListCancelListener(this));
                break;

            default:
                break;
        }

        return dialog;
    }

}
