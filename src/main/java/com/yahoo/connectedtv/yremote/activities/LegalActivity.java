package com.yahoo.connectedtv.yremote.activities;

import android.os.Bundle;

import com.yahoo.connectedtv.yremote.R;

/**
 * Show the user the legal text.
 */
public class LegalActivity extends AbstractBaseActivity {

	/** Create a new instance of this activity and show the legal layout. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because findViewById only searches the inflated content
		// view.
		setContentView(R.layout.legal);

		findViewById(R.id.legal_text_area);

	}

}
