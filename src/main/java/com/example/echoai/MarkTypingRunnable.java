/*
 * Marks the chat list's last laid-out row as typing when that row is a TypewriterTextView; any
 * other row is left alone, and an empty list yields no child for the instanceof test to accept.
 */
package com.example.echoai;

import android.view.View;

	class MarkTypingRunnable implements Runnable {
	final MainActivity activity;
				
				MarkTypingRunnable(MainActivity activity) {
				this.activity = activity;
		}

		public void run() {
			View lastView = activity.chatListView.getChildAt(activity.chatListView.getChildCount() - 1);
			if (lastView instanceof TypewriterTextView) {
				TypewriterTextView v = (TypewriterTextView)lastView;
				
				v.setTyping(true);
			}

			}
	}
