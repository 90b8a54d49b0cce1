/*
 * Parses a widget command whose payload is a JSON object with a "method" key and, when that method
 * is "onLoginChanged", exposes the login flag and username. The getters read the stored JSON on
 * every call, so setAppPayload and setMethod change what they report.
 */
package com.yahoo.connectedtv.yremote.commands;

import com.yahoo.connectedtv.ycommand.CommandParseException;
import com.yahoo.connectedtv.ycommand.WidgetCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileWidgetCommand extends WidgetCommand {
    public static final String LOGIN_CHANGED_LOGGEDIN_KEY = "loggedIn";
    public static final String LOGIN_CHANGED_METHOD = "onLoginChanged";
    public static final String LOGIN_CHANGED_USERNAME_KEY = "username";
    private JSONObject appPayload;
    private String method;

    public ProfileWidgetCommand(String[] commandTokens) throws CommandParseException {
        super(commandTokens);
        try {
            // The payload must be JSON with a string "method", otherwise construction fails with
            // CommandParseException.
            appPayload = new JSONObject(payload);
            method = appPayload.getString("method");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new CommandParseException("unable to parse JSON");
        }
    }

    public JSONObject getAppPayload() {
        return appPayload;
    }

    @Override
    public String getMethod() {
        return method;
    }

    public String getUsername() {
        String username = null;
        // For any other method this returns null without reading the payload; a missing or
        // non-string key prints the trace and also yields null.
        if (isOnLoginChangedCommand()) try {
            username = appPayload.getString(LOGIN_CHANGED_USERNAME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return username;
    }

    public boolean isLoggedIn() {
        boolean loggedIn = false;
        // Falls back to false both for other methods and for a missing or non-boolean "loggedIn"
        // value.
        if (isOnLoginChangedCommand()) try {
            loggedIn = appPayload.getBoolean(LOGIN_CHANGED_LOGGEDIN_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loggedIn;
    }

    public boolean isOnLoginChangedCommand() {
        // Exact, case-sensitive match against the method parsed in the constructor or set later.
        return method.equals(LOGIN_CHANGED_METHOD);
    }

    public void setAppPayload(JSONObject appPayload) {
        this.appPayload = appPayload;
    }

    @Override
    public void setMethod(String method) {
        this.method = method;
    }
}
