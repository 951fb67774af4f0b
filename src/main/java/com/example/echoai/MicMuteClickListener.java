/*
 * Flips the activity's isMuted flag on each click and brings listening, the button icon and a
 * toast in line with the new state. Muting stops listening if it is active. Unmuting restarts
 * listening only when neither listening nor text-to-speech is active.
 */
package com.example.echoai;

import android.view.View;
import android.widget.Toast;

class MicMuteClickListener implements View.OnClickListener {
    final VoiceActivity activity;

    MicMuteClickListener(VoiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Toggle mute status
        activity.isMuted = !activity.isMuted;
        AppLogger.log("VoiceActivity", "Mic mute toggled. isMuted: " + activity.isMuted);
        if (activity.isMuted) {
            // If muted, stop any active listening and clear the animated circle.
            if (activity.isListening) {
                activity.stopListening();
                // The circle is cleared only when listening was active, so muting while idle
                // leaves it untouched.
                if (activity.animatedCircle != null) {
                    activity.animatedCircle.clearAnimation();
                }
            }
            activity.btnMicMute.setImageResource(R.drawable.ic_mic_mute);
            Toast.makeText(activity, "Microphone muted", Toast.LENGTH_SHORT).show();
            AppLogger.log("VoiceActivity", "Microphone muted.");
        } else {
            // When unmuted, update the button icon and restart listening if not already active.
            activity.btnMicMute.setImageResource(R.drawable.ic_mic_on);
            Toast.makeText(activity, "Microphone unmuted", Toast.LENGTH_SHORT).show();
            AppLogger.log("VoiceActivity", "Microphone unmuted.");
            // While isTTSActive is set, unmuting only changes the icon and toast and leaves
            // listening off.
            if (!activity.isListening && !activity.isTTSActive) {
                activity.startListening();
            }
        }
    }
}
