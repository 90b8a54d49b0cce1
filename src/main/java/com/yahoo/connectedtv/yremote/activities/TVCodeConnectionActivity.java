/*
 * Takes a TV code from the user and gives it to IPCodeResolveTask, with a menu route to entering
 * the connection details by hand instead. The TV profile comes in the launching Intent under
 * "deviceprofile" and is read again on every onStart. The manual-connection menu item passes that
 * profile on to ManualConnectionActivity. Dialog 0 is a single-choice list built from
 * tvcode_fail_options. The typed code survives recreation through the saved instance state under
 * "code".
 */
package com.yahoo.connectedtv.yremote.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.yahoo.connectedtv.ycommand.Utilities;
import com.yahoo.connectedtv.yremote.R;
import com.yahoo.connectedtv.yremote.util.TVProfile;

public class TVCodeConnectionActivity extends AbstractBaseActivity {
	private static int lastErrorCode = Integer.MIN_VALUE;
	
	EditText codeField;

	TVProfile tvProfile;

	final int[] failOptionTitles = {R.string.tvcode_fail_alert_retry, R.string.tvcode_fail_alert_ip};

	/**
	 * Reads the field's text at call time and passes it, even if empty, to a new
	 * IPCodeResolveTask.
	 */
	static void startCodeResolve(TVCodeConnectionActivity activity){
		IPCodeResolveTask codeTask = new IPCodeResolveTask(activity);
		codeTask.execute(activity.codeField.getText().toString());
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvcode_connection);
        
        this.codeField = (EditText)findViewById(R.id.codefield);
        
        findViewById(R.id.tvcode_connection_button).setOnClickListener(new TVCodeConnectionClickListener(this));
    } 

    @Override
    protected void onStart() {
    	super.onStart();
    	
    	// check for tvprofile in Intent
        Intent intent = getIntent();
        this.tvProfile = (TVProfile)intent.getSerializableExtra("deviceprofile");
        
        // A missing profile is only logged. tvProfile stays null and is then forwarded as a null
        // extra by the manual-connection item.
        if (this.tvProfile == null)
        {
        	Utilities.log("No TV Profile in Intent");
        }
    }
    
	@Override	
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only id 0 builds a dialog; any other id returns null. The list starts with its first
		// option checked, and cancelling the dialog goes to TVCodeDialogCancelListener.
		switch (id)
		{
			case 0:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.tvcode_fail_alert_title);
				builder.setSingleChoiceItems(R.array.tvcode_fail_options, 0, new TVCodeDialogClickListener(this));
				builder.setNegativeButton(R.string.tvcode_fail_alert_close, new TVCodeDialogOkListener(this));
				builder.setOnCancelListener(new TVCodeDialogCancelListener(this));
				builder.setCancelable(true);
				dialog = builder.create();
				break;			
		}
		
		return dialog;
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.tv_code_options_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;
    	switch (item.getItemId())
    	{
	    	case R.id.tvcode_ipport:
	    		// start manual port connection
	    		Intent manualIntent = new Intent(this, ManualConnectionActivity.class);
	    		// Passes the profile on and finishes this activity, so Back from the manual screen
	    		// does not return here.
	    		manualIntent.putExtra("deviceprofile", this.tvProfile);
	    		startActivity(manualIntent);
	    		finish();
	    		break;	    
	        default:
	            result = super.onOptionsItemSelected(item);
    	}
		return result;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Save UI state changes to the savedInstanceState.
    	// This bundle will be passed to onCreate if the process is
    	// killed and restarted.
    	outState.putString("code", this.codeField.getText().toString());
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Restore UI state from the savedInstanceState.
    	// This bundle has also been passed to onCreate.
    	this.codeField.setText(savedInstanceState.getString("code"));
    }
}
