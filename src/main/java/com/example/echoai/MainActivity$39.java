package com.example.echoai;

import android.view.View;

	class MainActivity$39 implements Runnable {
	final MainActivity activity;
				
				MainActivity$39(MainActivity activity) {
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
