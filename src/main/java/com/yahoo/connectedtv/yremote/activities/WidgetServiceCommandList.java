/*
 * A one-element list of command classes holding the widget list service command type.
 */
package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.ycommand.AbstractCommand;

import java.util.ArrayList;

final class WidgetServiceCommandList extends ArrayList<Class<? extends AbstractCommand>> {

	WidgetServiceCommandList() {
		super();
		this.add(com.yahoo.connectedtv.ycommand.WidgetListServiceCommand.class);
	}
}
