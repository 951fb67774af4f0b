/*
 * Click handler that logs the tap and passes the rest to the activity's endChat.
 */
package com.example.echoai;

import android.view.View;

class EndChatClickListener implements View.OnClickListener {
    final VoiceActivity activity;

    EndChatClickListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppLogger.log("VoiceActivity", "End chat button clicked.");
        activity.endChat();
    }
}
