/*
 * Listens for the captured-image broadcast and, when it carries a non-empty "capturedImagePath"
 * extra, logs the path and adds that file as an image message in the main chat.
 */
package com.example.echoai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

	class VisionImageReceiver extends BroadcastReceiver {
			final MainActivity activity;
			
			VisionImageReceiver(MainActivity activity) {
		this.activity = activity;
			}

	public void onReceive(Context context, Intent intent) {
		// Handle vision image broadcasts
		if ("VISION_IMAGE_CAPTURED".equals(intent.getAction())) {
			String capturedImagePath = intent.getStringExtra("capturedImagePath");
			if (capturedImagePath != null && !capturedImagePath.isEmpty()) {
				activity.debugLog("Vision image captured: " + capturedImagePath);
				// Display image in chat
				String imageUri = "file://" + capturedImagePath;
				activity.addImageMessage(imageUri, false);
			}
		}
	}
				}
