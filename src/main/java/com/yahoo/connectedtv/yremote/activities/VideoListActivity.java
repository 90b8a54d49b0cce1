/*
 * Shows the videos of one category passed in the launching intent. After base initialization it
 * registers placeholderList as its command classes and shows the category name. It then asks the
 * video widget to fetch that category's videos under the id name plus -fetch. The loading dialog
 * shown at creation is removed when the fetchVideos reply arrives and becomes a new list adapter.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;

import java.util.ArrayList;

public class VideoListActivity extends CommunicationBaseActivity {
    
    private ListView videoListView;
    
    VideoListAdapter videoAdapter;
    private TextView categoryNameView;
    
    private static final ArrayList placeholderList = new GenericArrayList();

    @Override
    protected final void onCommandReceived(AbstractCommand command) {
        if (command instanceof VideoListMethodCommand) {
            // Only replies named fetchVideos fill the list; other method names are ignored.
            if (((VideoListMethodCommand) command).getName().equals("fetchVideos")) {
                videoAdapter = new VideoListAdapter(this, this,
                        ((VideoListMethodCommand) command).getVideos());
                videoListView.setAdapter(videoAdapter);
                // Dialog 0 is the loading dialog built in onCreateDialog.
                removeDialog(0);
            }
        }
    }

    @Override
    protected final void onInitialize() {
        sendClassList(placeholderList);
        final Intent launchingIntent = getIntent();
        VideoListMethodCommand.VideoCategoryItem category = (VideoListMethodCommand.VideoCategoryItem) 
                launchingIntent.getSerializableExtra("videolist");
        categoryNameView.setText(category.name);
        // The class request and the command share one id, e.g. a category named News gives
        // News-fetch.
        sendClassRequest(VideoListMethodCommand.class, "com.yahoo.widgets.tv.yahoovideo",
        		"fetchVideos",
                category.name + "-fetch");
        sendCommand(new VideoListMethodCommand("fetchVideos",
        		category.name + "-fetch", category.id));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                // A child started with request code 1 that returns RESULT_OK also closes this
                // screen and passes RESULT_OK up to its caller.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
                
        setContentView(R.layout.video_list);
        
        categoryNameView = (TextView) this.findViewById(R.id.category_name);
        videoListView = (ListView) this.findViewById(R.id.video_list);
        videoListView.setOnItemClickListener(new VideoListItemClickListener(this));
        
        // Shown before any data exists; onCommandReceived removes it once videos arrive.
        showDialog(0);

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = ProgressDialog.show(this, "", 
                        getString(R.string.videolist_loading_dialog), true);
                dialog.setCancelable(true);
                // Cancelling the loading dialog is handed to VideoListCancelListener.
                dialog.setOnCancelListener(new VideoListCancelListener(this));
                break;

            default:
                break;
        }

        return dialog;
    }
    
}
