package com.example.echoai;

import android.view.View;

		class MainActivity$38$2 implements Runnable {
			final MainActivity$38 owner;
			
			MainActivity$38$2(MainActivity$38 owner) {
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
