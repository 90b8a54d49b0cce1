/*
 * Dispatches messages that reach SystemCommandResponseService by their what code. Each message is
 * either handed to a service method, used to store its replyTo messenger, or used to tear the
 * service down.
 */
package com.yahoo.connectedtv.yremote.services;

import android.os.Handler;
import android.os.Message;

import com.yahoo.connectedtv.ycommand.Utilities;

final class ResponseMessageHandler extends Handler {
	final SystemCommandResponseService service;

	ResponseMessageHandler(SystemCommandResponseService service) {
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			service.unregisterActivity();
			break;
		case 200:
			// Stores the sender's reply messenger as the channel for later commands, replacing any
			// earlier one.
			service.commandServiceMessenger = msg.replyTo;
			break;

		case 0:
			Utilities.log("REGISTERING TEXTVIEW");
			service.registerActivity(msg);
			break;
		case 11:
			service.handleCommandMessage(msg);
			break;
		case 8:
			service.sendSubscriptions();
			break;

		case 201:
			service.unbindCommandService();
			service.stopSelf();
			break;
		case 101:
			service.shutdown();
			break;
		case 102:
			service.shutdown();
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
