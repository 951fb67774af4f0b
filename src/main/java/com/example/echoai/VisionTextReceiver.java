/*
 * Takes the text VisionActivity broadcasts as "VISION_TEXT_EXTRACTED", shows it in the chat under
 * the "vision" tag and sends the same text on as user input.
 */
package com.example.echoai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	class VisionTextReceiver extends BroadcastReceiver {
			final MainActivity activity;
			
			VisionTextReceiver(MainActivity activity) {
		this.activity = activity;
			}

	public void onReceive(Context context, Intent intent) {
		// Handle vision text broadcasts
		if ("VISION_TEXT_EXTRACTED".equals(intent.getAction())) {
			String extractedText = intent.getStringExtra("extractedText");
			// Missing or empty text is dropped, so nothing is shown or sent.
			if (extractedText != null && !extractedText.isEmpty()) {
				activity.debugLog("Vision text extracted: " + extractedText);
				// Prefix with image message indicator
				String imageMessage = "[IMAGE]: " + extractedText;
				// Display and sending use the same prefixed string; e.g. "Hi" becomes "[IMAGE]:
				// Hi".
				activity.addMessage(imageMessage, true, "vision");
				activity.sendUserInput(imageMessage);
			}
		}
	}
				}
