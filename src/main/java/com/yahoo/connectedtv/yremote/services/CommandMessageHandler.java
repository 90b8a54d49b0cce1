/*
 * Routes each incoming Message to a CommandHandlingService method chosen by its what code. Most
 * handlers receive the whole Message, while codes 7, 8 and 9 call methods that take no arguments.
 */
package com.yahoo.connectedtv.yremote.services;

import android.os.Handler;
import android.os.Message;

final class CommandMessageHandler extends Handler {
	final CommandHandlingService service;

	CommandMessageHandler(CommandHandlingService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			service.onRegisterClient(msg);
			break;
		case 1:
			service.onUnregisterClient(msg);
			break;
		case 2:
			service.onRegisterForClass(msg);
			break;
		case 3:
			service.onUnregisterForClass(msg);
			break;
		case 4:
			service.onRegisterForRmc(msg);
			break;
		case 5:
			service.onUnregisterForRmc(msg);
			break;
		case 6:
			service.onCertificateRequest(msg);
			break;
		case 7:
			service.closeConnection();
			break;
		case 8:
			service.notifyClientsOfCode8();
			break;
		case 10:
			service.onPublishCommand(msg);
			break;
		case 9:
			service.reconnect();
			break;
		// Any code not listed, including negative ones, falls through to Handler's default
		// handling.
		default:
			super.handleMessage(msg);
		}
	}
}
