/*
 * A list of command classes prefilled with the granted-session and error command types, in that
 * order.
 */
package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.ErrorCommand;
import com.yahoo.connectedtv.ycommand.GrantedSessionCommand;

import java.util.ArrayList;

final class ResponseCommandList extends ArrayList<Class<? extends AbstractCommand>> {

	ResponseCommandList() {
		super();
		this.add(GrantedSessionCommand.class);
		this.add(ErrorCommand.class);
	}
}
