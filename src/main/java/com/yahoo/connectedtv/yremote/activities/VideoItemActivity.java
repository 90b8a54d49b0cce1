/*
 * Shows one video's details from the "videoitem" extra and lets the user start it from the play
 * button or the thumbnail. onStart reloads the item each time the screen becomes visible and fills
 * in the thumbnail, title, date and description. onInitialize only attaches the launch listener.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.commands.VideoListMethodCommand.VideoListItem;
import com.yahoo.connectedtv.yremote.util.ImageLoader;

import java.util.Date;

public class VideoItemActivity extends CommunicationBaseActivity {
    VideoListItem videoItem;

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED to the caller before finishing.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    protected final void onInitialize() {
        // play button and thumbnail both launch the video
        Button playButton = (Button)findViewById(R.id.video_item_play_button);
        ImageView thumbnailImage = (ImageView)findViewById(R.id.video_item_thumbnail);

        VideoItemLaunchClickListener launchListener = new VideoItemLaunchClickListener(this);
        playButton.setOnClickListener(launchListener);
        thumbnailImage.setOnClickListener(launchListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Throws if the Intent carries no extras.
        videoItem = (VideoListItem)getIntent().getExtras().getSerializable("videoitem");

        ImageView thumbnail = (ImageView)findViewById(R.id.video_item_thumbnail);
        ImageLoader il = new ImageLoader(ImageLoader.buildCandidates(videoItem.thumbnail),
                this, thumbnail, true);
        // Loads the thumbnail. Below, the timestamp is treated as seconds and multiplied by 1000L
        // for Date. For example, 90 becomes 90000 ms after the epoch, and the long literal keeps
        // the product from overflowing int.
        il.load();

        ((TextView)findViewById(R.id.video_item_name)).setText(videoItem.title);
        ((TextView)findViewById(R.id.video_item_date)).setText(new Date(videoItem.timestamp * 1000L).toString());
        TextView description = ((TextView)findViewById(R.id.video_item_description));
        // ScrollingMovementMethod lets a long description scroll inside its TextView.
        description.setMovementMethod(new ScrollingMovementMethod());
        description.setText(videoItem.description);
    }
}
