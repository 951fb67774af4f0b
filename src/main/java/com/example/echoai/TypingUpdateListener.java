/*
 * Drives a typewriter effect for one message segment: each animator frame supplies a character
 * count, and the bot message shows that many leading characters of the segment text.
 */
package com.example.echoai;

import android.animation.ValueAnimator;

	class TypingUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final MainActivity activity;
			private final ChatMessage botMessage;
			private final MainActivity.MessageSegment segment;
			
			TypingUpdateListener(MainActivity activity, ChatMessage botMessage, MainActivity.MessageSegment segment) {
		this.activity = activity;
				this.botMessage = botMessage;
			this.segment = segment;
		}

		public void onAnimationUpdate(ValueAnimator animation) {
			// The animator must produce Integer values from 0 to the segment length, or the cast
			// or substring throws; e.g. 3 on "Hello" shows "Hel".
			int charCount = (Integer)animation.getAnimatedValue();
			botMessage.setText(this.segment.text.substring(0, charCount));
			// Each frame notifies the adapter so the list redraws the grown text.
			activity.chatAdapter.notifyDataSetChanged();
		}
					}
