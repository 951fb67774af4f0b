/*
 * Jumps the chat list directly to its last adapter item; unlike the refresh runnable, it does not
 * notify the adapter.
 */
package com.example.echoai;

		class HistoryLoadScrollRunnable implements Runnable {
			final MainActivity activity;
				
				HistoryLoadScrollRunnable(MainActivity activity) {
				this.activity = activity;
			}

			public void run() {
				activity.chatListView.setSelection(activity.chatAdapter.getCount() - 1);
			}
		}
