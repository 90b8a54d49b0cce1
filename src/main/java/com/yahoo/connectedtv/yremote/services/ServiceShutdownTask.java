/*
 * A Runnable that closes the service's connection only if one exists and reports itself active,
 * then logs.
 */
package com.yahoo.connectedtv.yremote.services;

import com.yahoo.connectedtv.ycommand.Utilities;

final class ServiceShutdownTask implements Runnable {
	final CommandHandlingService service;

	ServiceShutdownTask(CommandHandlingService service) {
		this.service = service;
	}

	public final void run() {
		if (service.connection != null && service.connection.isActive())
			service.connection.close();

		Utilities.log("service destroyed");
	}
}
