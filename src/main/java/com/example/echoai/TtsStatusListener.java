/*
 * Reports text-to-speech progress to the rest of the app. Each utterance start and finish is
 * broadcast as a TTS_STATUS intent whose status extra is "started" or "finished". When the
 * finished utterance is the bot reply, the activity's voice flag is also cleared. Errors reuse the
 * finish path, so listeners always receive a finished status for a failed utterance.
 */
package com.example.echoai;

import android.content.Intent;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

class TtsStatusListener extends UtteranceProgressListener {
    final VoiceResultReceiver receiver;

    TtsStatusListener(VoiceResultReceiver voiceResultReceiver) {
        this.receiver = voiceResultReceiver;
    }

    @Override
    public void onStart(String utteranceId) {
        Intent intent = new Intent("TTS_STATUS");
        intent.putExtra("status", "started");
        this.receiver.activity.sendBroadcast(intent);
    }

    @Override
    public void onDone(String utteranceId) {
        Intent intent = new Intent("TTS_STATUS");
        intent.putExtra("status", "finished");
        this.receiver.activity.sendBroadcast(intent);
        // Only the "botResponse" utterance clears the flag, and only while the flag is set. Any
        // other utterance id just sends the finished broadcast.
        if ("botResponse".equals(utteranceId) && this.receiver.activity.lastInputWasVoice) {
            this.receiver.activity.lastInputWasVoice = false;
        }
    }

    @Override
    public void onError(String utteranceId) {
        // Called on the engine's thread, so the toast is shown from the UI thread. The failed
        // utterance then ends like a finished one.
        this.receiver.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(receiver.activity, "TTS Error", Toast.LENGTH_SHORT).show();
            }
        });
        onDone(utteranceId);
    }
}
