/*
 * Sends an Enter key (code 13) in the shared state, resets the key code to -1 so later sends carry
 * no key, then hides the keyboard.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.view.View;

final class TextEntryEnterClickListener implements View.OnClickListener {

	final TextEntryActivity activity;

	TextEntryEnterClickListener(TextEntryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (this.activity.state != null) {
			synchronized (this.activity.state) {
				this.activity.state.put("key_code", 13);
				this.activity.sendState();
				this.activity.state.put("key_code", -1);
				this.activity.closeKeyboard();
			}
		}
	}
}
