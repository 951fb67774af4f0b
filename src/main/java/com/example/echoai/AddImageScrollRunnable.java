/*
 * Jumps the chat list straight to its last adapter item, without refreshing the data first.
 */
package com.example.echoai;

		class AddImageScrollRunnable implements Runnable {
			final MainActivity activity;
			
				AddImageScrollRunnable(MainActivity activity) {
				this.activity = activity;
			}

			public void run() {
				activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1);
			}
		}
