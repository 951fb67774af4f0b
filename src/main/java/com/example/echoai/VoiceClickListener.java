/*
 * Click handler that logs the click and opens VoiceActivity from MainActivity.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.View;

class VoiceClickListener implements View.OnClickListener {
	final MainActivity activity;

	VoiceClickListener(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(final View v) {
		this.activity.debugLog("Voice button clicked.");
		final Intent intent = new Intent(this.activity, VoiceActivity.class);
		// SINGLE_TOP reuses a VoiceActivity already at the top of the stack instead of stacking a
		// second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		this.activity.startActivity(intent);
	}
}
