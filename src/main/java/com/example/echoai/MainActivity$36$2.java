package com.example.echoai;

import android.view.View;

	class MainActivity$36$2 implements Runnable {
	final MainActivity$36 owner;
			
			MainActivity$36$2(MainActivity$36 owner) {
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
