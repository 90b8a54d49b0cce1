/*
 * A list of command classes that holds only the widget list service command type.
 */
package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.WidgetListServiceCommand;

import java.util.ArrayList;

final class WidgetListCommandList extends ArrayList<Class<? extends AbstractCommand>> {

	WidgetListCommandList() {
		super();
		this.add(WidgetListServiceCommand.class);
	}
}
