/*
 * Copies edits in the entry field into the shared state's total text and cursor position, and
 * sends the state when either changed, but only while forwarding is switched on.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.logging.Level;

final class TextEntryTextWatcher implements TextWatcher {

	final TextEntryActivity activity;

	TextEntryTextWatcher(TextEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Just doing onTextChanged
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Just doing onTextChanged
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		boolean changed = false;
		// Text changes are forwarded only while forwardTextChanges is set.
		if (this.activity.forwardTextChanges) {
			if (this.activity.state != null) {
				if (this.activity.state != null) {
					synchronized (this.activity.state) {
						Utilities.log(Level.INFO, "In textWatcher");
						// Comparing with the stored values avoids a send when the field is set to
						// what the state already holds.
						if (!this.activity.state.get("total_value").equals(s.toString())) {
							this.activity.state.put("total_value", s.toString());
							changed = true;
						}
						// The cursor goes after the inserted text: typing 3 characters at offset 5
						// gives start 5 and count 3, so the position is 8.
						if (!this.activity.state.get("cursor_position").equals(
								start + count)) {
							this.activity.state.put("cursor_position", start + count);
							changed = true;
						}
					}
					if (changed) {
						Utilities.log(Level.INFO, "Sending from onTextListener");
						this.activity.sendState();
					}
				}
			}
		}
	}
}
