/*
 * Click handler that logs the tap and opens VoiceSettingsActivity through an explicit Intent.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final VoiceActivity activity;

    SettingsClickListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppLogger.log("VoiceActivity", "Settings button clicked; launching VoiceSettingsActivity.");
        // Explicit intent: the target class is named, so only that activity in this app is
        // started.
        Intent settingsIntent = new Intent(activity, VoiceSettingsActivity.class);
        activity.startActivity(settingsIntent);
    }
}
