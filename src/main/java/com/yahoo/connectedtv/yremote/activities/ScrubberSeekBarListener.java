/*
 * Sends the scrubber position as a media control command when the user lets go, and marks the
 * navigator as seeking for a short time after.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.widget.SeekBar;

import com.yahoo.connectedtv.ycommand.MediaControlInputCommand;

final class ScrubberSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final NavigatorActivity activity;

    ScrubberSeekBarListener(NavigatorActivity activity) {
        this.activity = activity;
    }

    /**
     * Progress changes during a drag send nothing; only the final position goes out.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The seek position is sent only when the drag ends, not on each progress change. userSeeking
     * then stays true until SeekSuppressTimer finishes about two seconds later.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        MediaControlInputCommand command = new MediaControlInputCommand(seekBar.getProgress());
        activity.sendCommand(command);
        // userSeeking is set after the send and cleared later by SeekSuppressTimer.
        activity.userSeeking = true;

        new SeekSuppressTimer(this).start();
    }

}
