package com.example.echoai;

		class MainActivity$37$1 implements Runnable {
			final MainActivity$37 owner;
			
			MainActivity$37$1(MainActivity$37 owner) {
				this.owner = owner;
			}

			public void run() {
				owner.activity.chatListView.smoothScrollToPosition(owner.activity.chatAdapter.getCount() - 1);
			}
		}
