/*
 * Moves the chat list straight to its last adapter item, with no data refresh first.
 */
package com.example.echoai;

	class AddMessageScrollRunnable implements Runnable {
		final MainActivity activity;
				
				AddMessageScrollRunnable(MainActivity activity) {
				this.activity = activity;
			}

			public void run() {
				activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1);
			}
		}
