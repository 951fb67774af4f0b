package com.example.echoai;

import android.content.Intent;
import android.speech.tts.UtteranceProgressListener;

	class VisionTextTtsListener extends UtteranceProgressListener {
		final VisionTextReceiver owner;
			
			VisionTextTtsListener(VisionTextReceiver owner) {
			this.owner = owner;
		}

		public void onStart(String utteranceId) {
			owner.activity.sendBroadcast((new Intent("TTS_STATUS")).putExtra("status", "started"));
		}

		public void onDone(String utteranceId) {
			owner.activity.sendBroadcast((new Intent("TTS_STATUS")).putExtra("status", "finished"));
			if ("botResponse".equals(utteranceId) && owner.activity.lastInputWasVoice) {
    				// Voice mode was active and this was a bot response, disable it after TTS finishes
				owner.activity.lastInputWasVoice = false;
			}
		}

		public void onError(String utteranceId) {
			// TTS errors are ignored here
		}
			}
