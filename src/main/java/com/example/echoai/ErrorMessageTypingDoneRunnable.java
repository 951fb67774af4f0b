/*
 * Clears the typing state of the last visible chat row when it is a TypewriterTextView. An empty
 * list gives null from getChildAt, so nothing happens.
 */
package com.example.echoai;

import android.view.View;

		class ErrorMessageTypingDoneRunnable implements Runnable {
			final ErrorMessageRunnable owner;
			
			ErrorMessageTypingDoneRunnable(ErrorMessageRunnable owner) {
				this.owner = owner;
			}

			public void run() {
			View lastView = owner.activity.chatListView.getChildAt(owner.activity.chatListView.getChildCount() - 1);
			if (lastView instanceof TypewriterTextView) {
				TypewriterTextView v = (TypewriterTextView)lastView;
				
				v.setTyping(false);
			}

			}
	}
