package com.example.echoai;

		class MainActivity$44 implements Runnable {
			final MainActivity activity;
				
				MainActivity$44(MainActivity activity) {
				this.activity = activity;
			}

			public void run() {
				activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1);
			}
		}
