package com.example.echoai;

		class MainActivity$39$1 implements Runnable {
			final MainActivity$39 owner;
			
			MainActivity$39$1(MainActivity$39 owner) {
				this.owner = owner;
			}

			public void run() {
				owner.activity.chatListView.smoothScrollToPosition(owner.activity.chatAdapter.getCount() - 1);
			}
		}
