package com.example.echoai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

	class ImageGenStartedReceiver extends BroadcastReceiver {
		final MainActivity activity;
			
			ImageGenStartedReceiver(MainActivity activity) {
			this.activity = activity;
		}

		public void onReceive(Context context, Intent intent) {
			// Handle OpenAI image generation broadcasts
			if ("OPENAI_IMAGE_GENERATION_STARTED".equals(intent.getAction())) {
				String message = intent.getStringExtra("message");
				// Show loading spinner
				activity.imageLoadingSpinner.setVisibility(View.VISIBLE);
				// Show a toast to indicate generation has started
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				activity.debugLog("Image generation started: " + message);
			}
		}
	}
