/*
 * On a click in the entry field, sends the shared text-entry state only if the cursor position
 * differs from the one last stored.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.logging.Level;

final class TextEntryCursorClickListener implements View.OnClickListener {

	final TextEntryActivity activity;

	TextEntryCursorClickListener(TextEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// A null state means nothing is sent. The state map is the lock shared with the other
		// text-entry listeners, so its reads and writes here do not interleave with theirs.
		if (this.activity.state != null) {
			synchronized (this.activity.state) {
				Utilities.log(Level.INFO, "in onClickListener: "
						+ this.activity.state.get("cursor_position") + "=="
						+ this.activity.entryField.getSelectionEnd());
				if (!this.activity.state.get("cursor_position").equals(
						this.activity.entryField.getSelectionEnd())) {
					Utilities.log(Level.INFO, "Sending from onClickListener");
					this.activity.state.put("cursor_position",
							this.activity.entryField.getSelectionEnd());
					this.activity.sendState();
				}
			}
		}
	}
}
