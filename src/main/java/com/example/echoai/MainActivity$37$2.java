package com.example.echoai;

import android.view.View;

		class MainActivity$37$2 implements Runnable {
			final MainActivity$37 owner;
			
			MainActivity$37$2(MainActivity$37 owner) {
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
