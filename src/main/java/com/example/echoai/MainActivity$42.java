package com.example.echoai;

	class MainActivity$42 implements Runnable {
		final MainActivity activity;
				
				MainActivity$42(MainActivity activity) {
				this.activity = activity;
			}

			public void run() {
				activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1);
			}
		}
