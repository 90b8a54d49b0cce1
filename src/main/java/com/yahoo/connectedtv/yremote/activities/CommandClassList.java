/*
 * Holds a raw list preloaded, in construction order, with the two command class objects
 * ProfileWidgetCommand and MediaControlInputCommand.
 */
package com.yahoo.connectedtv.yremote.activities;

import com.yahoo.connectedtv.ycommand.MediaControlInputCommand;
import com.yahoo.connectedtv.yremote.commands.ProfileWidgetCommand;

import java.util.ArrayList;

final class CommandClassList extends ArrayList {
    CommandClassList() {
        super();
        this.add(ProfileWidgetCommand.class);
        this.add(MediaControlInputCommand.class);
    }
}
