/*
 * On each key press in the entry field, records shift, alt, cursor position and a key code in the
 * shared state, and sends the state when the cursor moved or Enter was pressed.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.KeyEvent;
import android.view.View;

import com.yahoo.connectedtv.ycommand.Utilities;

import java.util.logging.Level;

final class TextEntryKeyListener implements View.OnKeyListener {

	final TextEntryActivity activity;

	TextEntryKeyListener(TextEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean sendState = false;
		// Only ACTION_DOWN is handled, so one press and release updates the state once.
		if (event.getAction() == KeyEvent.ACTION_DOWN && this.activity.state != null) {
			synchronized (this.activity.state) {
				Utilities.log(Level.INFO, "In onKeyListener");

				this.activity.state.put("shift_state", event.isShiftPressed());
				this.activity.state.put("alt_state", event.isAltPressed());
				if (!this.activity.state.get("cursor_position").equals(
						this.activity.entryField.getSelectionEnd())) {
					this.activity.state.put("cursor_position",
							this.activity.entryField.getSelectionEnd());
					sendState = true;
				} else {
					sendState = false;
				}
				Utilities.log("key_code:" + keyCode);
				// Tab becomes 9 and Enter 13, and every other key is stored as -1.
				switch (keyCode) {
				case KeyEvent.KEYCODE_TAB:
					this.activity.state.put("key_code", 9);
					break;
				case KeyEvent.KEYCODE_ENTER:
					this.activity.state.put("key_code", 13);
					sendState = true;
					break;
				default:
					this.activity.state.put("key_code", -1);
				}
			}
			if (sendState) {
				Utilities.log(Level.INFO, "Sending from onKeyListener");
				this.activity.sendState();
				// Resetting to -1 after sending keeps a Tab or Enter code from going out again
				// with a later state.
				this.activity.state.put("key_code", -1);
			}
		}
		// Returning false leaves the key to the field's normal handling.
		return false;
	}
}
