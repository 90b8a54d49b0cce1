/*
 * A raw list filled at construction with two command classes: the media-launch command first, then
 * keyboard input.
 */
package com.yahoo.connectedtv.yremote.services;

import com.yahoo.connectedtv.ycommand.KeyboardInputCommand;
import com.yahoo.connectedtv.ycommand.MediaLaunchServiceCommand;

import java.util.ArrayList;

final class CommandClassList extends ArrayList {
	CommandClassList() {
		add(MediaLaunchServiceCommand.class);
		add(KeyboardInputCommand.class);
	}
}
