package com.example.echoai;

		class MainActivity$43 implements Runnable {
			final MainActivity activity;
			
				MainActivity$43(MainActivity activity) {
				this.activity = activity;
			}

			public void run() {
				activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1);
			}
		}
