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
		// Routes each message code to its handler in the service. Codes 7 and 8 pass only the
		// service, not the message.
		switch (msg.what) {
		case 0:
			CommandHandlingService.access$200(service, msg);
			break;
		case 1:
			CommandHandlingService.access$400(service, msg);
			break;
		case 2:
			CommandHandlingService.access$700(service, msg);
			break;
		case 3:
			CommandHandlingService.access$1000(service, msg);
			break;
		case 4:
			CommandHandlingService.access$1100(service, msg);
			break;
		case 5:
			CommandHandlingService.access$1300(service, msg);
			break;
		case 6:
			CommandHandlingService.access$600(service, msg);
			break;
		case 7:
			CommandHandlingService.access$300(service);
			break;
		case 8:
			CommandHandlingService.access$500(service);
			break;
		case 10:
			CommandHandlingService.access$1400(service, msg);
			break;
		case 9:
			service.reconnect();
			break;
		// Unknown codes, including any above 10, go to the default Handler behaviour.
		default:
			super.handleMessage(msg);
		}
	}
}
