/*
 * Receives messages on the thread it was created on and passes the command carried in messages of
 * type 11 to the text-entry activity.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.yahoo.connectedtv.ycommand.AbstractCommand;

final class TextEntryHandler extends Handler {

	final TextEntryActivity activity;

	TextEntryHandler(TextEntryActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 11:
			Bundle bundle = msg.getData();
			if (bundle == null)
				break;
			// The command is read from the bundle key "daclass"; a missing bundle or a missing
			// command is dropped without notice.
			AbstractCommand ac = (AbstractCommand) bundle.getSerializable("daclass");
			if (ac == null)
				break;
			this.activity.processCommand(ac);
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
