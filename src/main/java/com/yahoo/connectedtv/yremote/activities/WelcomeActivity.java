/*
 * Welcome screen that, as soon as it is created, stores show_welcome as false in the shared
 * preferences, then wires the connect button to WelcomeFinishClickListener.
 */
package com.yahoo.connectedtv.yremote.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.yahoo.connectedtv.yremote.R;

public class WelcomeActivity extends AbstractBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_welcome", false);
        // commit writes the flag synchronously, so it is stored even if the user leaves before
        // pressing connect.
        editor.commit();

        final Button connectButton = (Button) this.findViewById(R.id.connect_button);
        connectButton.setOnClickListener(new WelcomeFinishClickListener(this));

    }

}
