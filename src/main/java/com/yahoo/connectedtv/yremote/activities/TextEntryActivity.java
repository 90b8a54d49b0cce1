package com.yahoo.connectedtv.yremote.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yahoo.connectedtv.ycommand.AbstractCommand;
import com.yahoo.connectedtv.ycommand.KeyboardInputCommand;
import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.services.SystemCommandResponseService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Activity that acts as a keyboard for text entry on the TV.
 */
public class TextEntryActivity extends CommunicationBaseActivity {

    // Child UI items
    EditText entryField;

    /**
     * Keyboard state read by sendState. It is null from onPause until onResume, and the methods
     * that use it return early while it is null.
     */
    Map state;

    boolean bound = false;
    Messenger serviceMessenger = null;
    final Messenger replyMessenger = new Messenger(new TextEntryHandler(this));
    ServiceConnection serviceConnection;

    boolean forwardTextChanges = false;

    private boolean dismissed = false;

    /**
     * Text and cursor saved before a recreation, e.g. on rotation, applied once onResume has reset
     * the state.
     */
    private Bundle restoredState = null;

    /**
     * Update the UI according to the keyboard command from the TV
     * and then update the local state representation used for submission.
     */
    private synchronized void applyKeyboardCommand(KeyboardInputCommand command) {

    	// Commands arriving while paused are dropped.
    	if (this.state == null)
    	{
    		return;
    	}
    	
        // Locks the map as well as the activity, because resetState and sendState lock the same
        // map.
        synchronized (this.state) {
            Utilities.log(Level.INFO, "Handling incoming keyboard command");

            // Handle all of our incoming values:
            // Apply value to local state string

            // setText triggers TextEntryTextWatcher, so forwardTextChanges is cleared around the
            // call.
            if (command.getTotalValue() != null) {
                this.forwardTextChanges = false;
                this.state.put("total_value", command.getTotalValue());
                this.entryField.setText(command.getTotalValue());
                this.forwardTextChanges = true;
            }

            // A negative cursor becomes 0. A cursor past the value is capped to the field length.
            // For example, with "abc" a cursor of 5 becomes 3.
            int position = 0;
            // Apply the cursor position (but do not exceed string length)
            if (command.getCursorPosition() >= 0) {
                position = command.getCursorPosition();
            }

            // ensure the cursor position is not longer than the (now updated) field string value
            if (position <= 0 || command.getCursorPosition() <= this.entryField.getText().length()) {
                // cursor position inside string; apply as is
            }
            else {
                // cursor position outside of string length; cap it to the string length
                if (this.entryField.getText().toString().length() > 0) {
                    position = this.entryField.getText().toString().length();
                }
                else {
                    position = 0;
                }
            }

            Utilities.log(Level.INFO, "setting cursor position:" + position + ":");

            this.state.put("cursor_position", position);
            // The capped position keeps setSelection within the field text.
            this.entryField.setSelection(position);

            // Apply key value -- treat as a single keypress in addition to field value change
            this.state.put("key", command.getKey());

            // Apply all modifiers
            this.state.put("control_state", command.isControlModifier());
            this.state.put("shift_state", command.isShiftModifier());
            this.state.put("alt_state", command.isAltModifier());

            // key_code is not updated here. It keeps the -1 that resetState put in.
            this.state.put("layout_type", command.getLayoutType());
        }
    }

    final void closeKeyboard()
    {
        // Hides the soft keyboard before finishing so it does not stay on screen.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.entryField.getWindowToken(), 0);

        finish();
    }

    /**
     * Reset our state to a neutral (no key pressed, no selection) state.
     */
    private synchronized void resetState() {
    	if (this.state == null)
    	{
    		return;
    	}
        synchronized (this.state) {
            Utilities.log(Level.INFO, "zeroing out ui and currentState");

            // Zero out our value
            this.state.put("total_value", "");

            this.state.put("key", "");

            this.state.put("key_code", -1);

            // Zero out our string selection index
            this.state.put("cursor_position", 0);

            // Set all of our modifiers to their "off" or default state
            this.state.put("control_state", false);
            this.state.put("shift_state", false);
            this.state.put("alt_state", false);
            this.state.put("layout_type", 0);

            // zero out the working field as well
            this.entryField.setText("");
            this.entryField.setSelection(0);
        }
    }

    /**
     * Format our local representation of the keyboard state into a
     * keyboard command and send it to the TV.
     */
    final synchronized void sendState() {
    	if (this.state == null)
    	{
    		return;
    	}
        synchronized (this.state) {
            // Relies on resetState having filled all keys. onResume always calls it before
            // binding.
            KeyboardInputCommand command = new KeyboardInputCommand((Integer) this.state.get("layout_type"),
                    (String) this.state.get("total_value"),
                    (Integer) this.state.get("cursor_position"),
                    (String) this.state.get("key"),
                    (Integer) this.state.get("key_code"),
                    (Boolean) this.state.get("shift_state"),
                    (Boolean) this.state.get("alt_state"),
                    (Boolean) this.state.get("control_state")
            );
            sendCommand(command);
        }
    }

    /**
     * Only KeyboardInputCommand is handled. A command reporting the keyboard off screen closes
     * this activity.
     */
    protected final void processCommand(AbstractCommand command) {
        if (command instanceof KeyboardInputCommand) {
            if (((KeyboardInputCommand) command).isKeyboardOnScreen()) {
                applyKeyboardCommand((KeyboardInputCommand) command);
            }
            else {
                closeKeyboard();
            }
        }
    }

    @Override
    public final void onInitialize() {
        this.forwardTextChanges = true;
        findViewById(R.id.done).setOnClickListener(new TextEntryEnterClickListener(this));

        // show the IME immediately
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // After the forced toggle, the keyboard is hidden if the field is already the input
        // target, and shown otherwise.
        if (this.entryField.isInputMethodTarget())
        {
            imm.hideSoftInputFromWindow(this.entryField.getWindowToken(), 0);
        }
        else
        {
            imm.showSoftInput(this.entryField, 0);

        }

        this.entryField.requestFocus();
    }

    /**
     * Initialize the text entry UI and set bindings for all of the relevant members.
     */
    @Override
    public synchronized void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.text_entry);

        this.entryField = (EditText)findViewById(R.id.txtentryfield);
        this.entryField.addTextChangedListener(new TextEntryTextWatcher(this));
        this.entryField.setOnKeyListener(new TextEntryKeyListener(this));
        this.entryField.setOnClickListener(new TextEntryCursorClickListener(this));
    }

    /**
     * Unbind from the SystemCommandResponseService.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.forwardTextChanges = false;

        // A registered screen tells the service to unbind before unbindService runs; one paused
        // before the connection came up only unbinds. The bound flag and messenger are cleared so
        // onResume binds again.
        if (this.bound) {
            if (this.serviceMessenger != null) {
                Message message = Message.obtain(null, 1/* unbind */);

                try {
                    this.serviceMessenger.send(message);
                }
                catch (RemoteException e) {
                    Utilities.log("Problem unbinding TextEntryActivity from SHS");
                    e.printStackTrace();
                }
                this.serviceMessenger = null;
            }

            unbindService(this.serviceConnection);
            this.bound = false;
        }

        // Dropping state makes commands that arrive late return early until onResume.
        this.state = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.restoredState = savedInstanceState;
    }

    /**
     * Bind back to the SystemCommandResponseService.
     */
    @Override
    public void onResume() {
        super.onResume();

        // A fresh map is reset to defaults on every resume so sendState finds every key.
        this.state = new HashMap();
        resetState();
        if (this.restoredState != null) {
            Bundle savedInstanceState = this.restoredState;
            this.restoredState = null;
            this.state.put("total_value", savedInstanceState.getString("total_value"));
            this.state.put("cursor_position", savedInstanceState.getInt("cursor_position"));
            this.entryField.setText(savedInstanceState.getString("total_value"));
            this.entryField.setSelection(savedInstanceState.getInt("cursor_position"));
        }

        // Prevents a second bindService while one binding is still held.
        if (this.bound == false) {
            this.serviceConnection = new TextEntryServiceConnection(this);
            Intent bindIntent = new Intent(this, SystemCommandResponseService.class);
            bindService(bindIntent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            this.bound = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("total_value", (this.entryField.getText()).toString());
        // The selection end is saved as the cursor position.
        outState.putInt("cursor_position", this.entryField.getSelectionEnd());
        super.onSaveInstanceState(outState);
    }
}
