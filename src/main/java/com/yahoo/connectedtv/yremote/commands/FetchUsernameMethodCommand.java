/*
 * Builds the "fetchUsername" widget-method call to send, or parses a received reply whose JSON
 * payload carries a login flag and a username. The outgoing form starts with an empty payload,
 * while the parsing constructor copies both fields out of the JSON. Serialization writes the
 * inherited payload string rather than these fields.
 */
package com.yahoo.connectedtv.yremote.commands;

import com.yahoo.connectedtv.ycommand.CommandParseException;
import com.yahoo.connectedtv.ycommand.WidgetMethodCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchUsernameMethodCommand extends WidgetMethodCommand {
    public static final String FETCH_USERNAME_METHOD = "fetchUsername";

    private boolean loggedIn = false;
    private String username;

    public FetchUsernameMethodCommand(String senderId, String receiverId) {
        // Sent as a CALL with an empty payload; loggedIn stays false and username stays null until
        // a setter runs.
        super("CALL", FETCH_USERNAME_METHOD, senderId, receiverId, "");
    }

    public FetchUsernameMethodCommand(String[] commandTokens) throws CommandParseException {
        super(commandTokens);
        try {
            // payload is the inherited string filled by super(commandTokens); both keys must be
            // present, and a missing key or non-JSON text becomes a CommandParseException after
            // the trace is printed.
            JSONObject jsonPayload = new JSONObject(payload);
            this.loggedIn = jsonPayload.getBoolean("loggedIn");
            this.username = jsonPayload.getString("username");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new CommandParseException("unable to parse JSON");
        }
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the loggedIn
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * @param loggedIn the loggedIn to set
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toCommandString() {
        // Writes the payload as parsed or built, so values changed through the setters are not
        // written out.
        return super.toCommandString(this.payload);
    }
}
