package com.example.echoai;

		class MainActivity$38$1 implements Runnable {
			final MainActivity$38 owner;
			
			MainActivity$38$1(MainActivity$38 owner) {
				this.owner = owner;
			}

			public void run() {
				owner.activity.chatListView.smoothScrollToPosition(owner.activity.chatAdapter.getCount() - 1);
			}
		}
