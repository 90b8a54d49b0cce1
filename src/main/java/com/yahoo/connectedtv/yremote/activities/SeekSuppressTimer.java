/*
 * Two-second countdown that, on finishing, clears the userSeeking flag of the activity reached
 * through the scrubber seek-bar listener; the one-second ticks do nothing.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.os.CountDownTimer;

final class SeekSuppressTimer extends CountDownTimer {
    final ScrubberSeekBarListener seekBarListener;

    SeekSuppressTimer(ScrubberSeekBarListener seekBarListener) {
        // 2000 ms total length, 1000 ms between ticks.
        super(2000, 1000);
        this.seekBarListener = seekBarListener;
    }

    @Override
    public final void onFinish() {
        seekBarListener.activity.userSeeking = false;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
