/*
 * Video browsing screen with a spotlight gallery and a category list, fed from static caches
 * shared by all instances. On initialize it registers its command classes and checks the shared
 * widget list from WidgetListActivity for the video widget. If the widget is there, it shows
 * cached data and requests fresh lists, or only shows the loading dialog when a cache is empty. A
 * new WidgetListServiceCommand updates the shared widget cache and re-checks for the widget, then
 * requests video data or shows a not-installed panel. Replies named fetchCategories and
 * fetchSpotlight replace the matching cache and rebuild that adapter.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.ycommand.WidgetListServiceCommand;
import com.yahoo.connectedtv.ycommand.WidgetMethodCommand;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand;
import com.yahoo.connectedtv.yremote.ui.SpotlightGallery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;

public class VideoSpotlightActivity extends CommunicationBaseActivity {

    /**
     * Static, so a new instance can show the last spotlight videos at once; it starts empty, which
     * makes onCreate show the loading dialog.
     */
    private static Object[] spotlightCache = new Object[0];
    /**
     * Static category cache; onInitialize waits behind the dialog when either this or
     * spotlightCache is empty.
     */
    private static Object[] categoryCache = new Object[0];

    private SpotlightGallery spotlightGallery;
    private ListView categoryList;

    VideoSpotlightAdapter spotlightAdapter;
    private VideoCategoryAdapter categoryAdapter;
    private Timer refreshTimer;

    /**
     * Each call swaps in an adapter over the given array and removes loading dialog 0.
     */
    private void showSpotlight(Object[] cache) {
        spotlightAdapter = new VideoSpotlightAdapter(this, this, cache);
        spotlightGallery.setAdapter(spotlightAdapter);
        removeDialog(0);
    }

    /**
     * Rows use the video_category_list_item layout; this likewise ends the loading dialog.
     */
    private void showCategories(Object[] cache) {
        categoryAdapter = new VideoCategoryAdapter(this, this, R.layout.video_category_list_item,
                cache);
        categoryList.setAdapter(categoryAdapter);
        removeDialog(0);
    }

    /**
     * Returns true if the Yahoo Video widget is installed
     */
    private static boolean hasVideoWidget(Object[] widgetList) {

        boolean hasVideoWidget = false;

        // Stops at the first entry whose widgetID matches; an empty array gives false. Each
        // element is read as a Map with a widgetID value.
        for (int i = 0; i < widgetList.length; i++) {
            @SuppressWarnings("unchecked")
            Map<String, String> widget = (Map<String, String>) widgetList[i];
            String widgetID = widget.get("widgetID");
            if (widgetID.equals("com.yahoo.widgets.tv.yahoovideo")) {
                hasVideoWidget = true;
                break;
            }
        }

        return hasVideoWidget;

    }

    private void requestVideoData() {
        // One id tags both requests, built from the canonical class name and the current
        // milliseconds, e.g. com.yahoo.connectedtv.yremote.activities.VideoSpotlightActivity-1000.
        String videoCmdID = this.getClass().getCanonicalName() + "-"
                + Calendar.getInstance().getTimeInMillis();
        VideoListMethodCommand spotlightCommand = new VideoListMethodCommand(
                "fetchSpotlight", videoCmdID);
        VideoListMethodCommand categoryCommand = new VideoListMethodCommand(
                "fetchCategories", videoCmdID);
        sendClassRequest(VideoListMethodCommand.class, "com.yahoo.widgets.tv.yahoovideo",
                "fetchSpotlight", videoCmdID);
        sendClassRequest(VideoListMethodCommand.class, "com.yahoo.widgets.tv.yahoovideo",
                "fetchCategories", videoCmdID);
        sendCommand(spotlightCommand);
        sendCommand(categoryCommand);
    }

    private void showVideoNotInstalled() {
        Utilities.log("Y! Video not installed!");
        spotlightGallery.setVisibility(View.GONE);
        this.findViewById(R.id.video_not_installed).setVisibility(View.VISIBLE);
        this.findViewById(R.id.video_not_installed_button)
                .setOnClickListener(new VideoSpotlightLaunchClickListener(this));
    }

    private void showVideoInstalled() {
        spotlightGallery.setVisibility(View.VISIBLE);
        this.findViewById(R.id.video_not_installed).setVisibility(View.GONE);
    }

    /**
     * Set when a widget list is known, from the cache or a reply, and cleared at each
     * onInitialize.
     */
    private boolean widgetListReceived = false;
    /**
     * Command classes that onInitialize registers through sendClassList.
     */
    private static final ArrayList commandClasses = new WidgetListCommandList();

    @Override
    protected final void onCommandReceived(AbstractCommand command) {
        if (command instanceof WidgetListServiceCommand) {

            WidgetListActivity.cacheWidgetList((WidgetListServiceCommand) command);
            widgetListReceived = true;

            // A widget list arrival cancels the refresh timer when one exists.
            if (refreshTimer != null)
                refreshTimer.cancel();

            // The fresh list, not the cached one, decides which panel shows.
            if (hasVideoWidget(((WidgetListServiceCommand) command).getWidgets().toArray())) {

                showVideoInstalled();

                // request new data
                requestVideoData();

            } else {

                showVideoNotInstalled();
                // No video requests follow in this branch, so the loading dialog is dismissed
                // here.
                removeDialog(0);
            }

        } else if (command instanceof WidgetMethodCommand) {

            // The reply's method name picks which cache to replace; other names change nothing.
            if (((VideoListMethodCommand) command).getName().equals("fetchCategories")) {
                categoryCache = ((VideoListMethodCommand) command).getCategories().toArray();
                Utilities.log("Got new video category list, updating cache " + categoryCache.length);
                showCategories(categoryCache);
            } else if (((VideoListMethodCommand) command).getName().equals("fetchSpotlight")) {
                spotlightCache = ((VideoListMethodCommand) command).getVideos().toArray();
                Utilities.log("Got new video list, updating cache: " + spotlightCache.length);

                showSpotlight(spotlightCache);
            }
        }
    }

    @Override
    protected final void onInitialize() {

        widgetListReceived = false;

        // When the shared widget cache is empty, nothing more happens here and the screen stays as
        // onCreate left it until a widget list reply arrives.
        sendClassList(commandClasses);

        // use the cached widget list, if there is one
        if (WidgetListActivity.widgetCache != null && WidgetListActivity.widgetCache.length > 0) {

            if (hasVideoWidget(WidgetListActivity.widgetCache)) {

                widgetListReceived = true;

                showVideoInstalled();

                // When either cache is empty, only the loading dialog appears. Otherwise both
                // caches are shown at once while requestVideoData fetches fresh ones.
                if (categoryCache == null || categoryCache.length <= 0 || spotlightCache == null
                        || spotlightCache.length <= 0) {
                    showDialog(0);
                } else {
                    requestVideoData();
                    showCategories(categoryCache);
                    showSpotlight(spotlightCache);
                }
            } else {
                showVideoNotInstalled();
                removeDialog(0);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request codes 1 and 2 both close this screen when the child returns RESULT_OK; no
            // result of its own is set.
            case 1:
            case 2: {
                if (resultCode == RESULT_OK) {
                    finish();
                }
            }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_spotlight);

        spotlightGallery = (SpotlightGallery) this.findViewById(R.id.video_spotlight);
        spotlightGallery.setOnItemClickListener(new VideoSpotlightItemClickListener(this));
        // The adapters start on whatever the static caches hold, possibly empty arrays.
        spotlightAdapter = new VideoSpotlightAdapter(this, this, spotlightCache);
        spotlightGallery.setAdapter(spotlightAdapter);

        categoryList = (ListView) this.findViewById(R.id.video_category_list);
        categoryList.setOnItemClickListener(new VideoCategoryClickListener(this));
        categoryAdapter = new VideoCategoryAdapter(this, this, R.layout.video_list, categoryCache);
        categoryList.setAdapter(categoryAdapter);

        // Only the spotlight cache decides the first dialog; when it is empty the dialog stays up
        // until a reply arrives.
        if (spotlightCache.length == 0) {
            showDialog(0);
        }

    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = ProgressDialog.show(this, "", getString(R.string.videolist_loading_dialog),
                        true);
                dialog.setCancelable(true);
                // Cancelling the loading dialog is handed to VideoSpotlightCancelListener.
                dialog.setOnCancelListener(new VideoSpotlightCancelListener(this));
                break;

            default:
                break;
        }

        return dialog;
    }

}
