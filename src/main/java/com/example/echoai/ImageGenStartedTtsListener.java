/*
 * Relays text-to-speech progress as TTS_STATUS broadcasts with status "started" or "finished". On
 * finishing it clears the activity's voice flag, but only for the "botResponse" utterance. Errors
 * show a short toast.
 */
package com.example.echoai;

import android.content.Intent;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

	class ImageGenStartedTtsListener extends UtteranceProgressListener {
		final ImageGenStartedReceiver owner;
			
			ImageGenStartedTtsListener(ImageGenStartedReceiver owner) {
			this.owner = owner;
		}

		public void onStart(String utteranceId) {
			owner.activity.sendBroadcast((new Intent("TTS_STATUS")).putExtra("status", "started"));
		}

		public void onDone(String utteranceId) {
			owner.activity.sendBroadcast((new Intent("TTS_STATUS")).putExtra("status", "finished"));
			// Other utterance ids leave lastInputWasVoice untouched, so the next reply is still
			// handled as voice input.
			if ("botResponse".equals(utteranceId) && owner.activity.lastInputWasVoice) {
    				// Voice mode was active and this was a bot response, disable it after TTS finishes
				owner.activity.lastInputWasVoice = false;
			}
		}

		public void onError(String utteranceId) {
			Toast.makeText(owner.activity, "TTS Error", Toast.LENGTH_SHORT).show();
		}
			}
