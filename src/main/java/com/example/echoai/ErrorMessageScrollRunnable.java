/*
 * Smoothly scrolls the chat list to its last adapter position, reaching the activity through the
 * owning error runnable.
 */
package com.example.echoai;

		class ErrorMessageScrollRunnable implements Runnable {
			final ErrorMessageRunnable owner;
			
			ErrorMessageScrollRunnable(ErrorMessageRunnable owner) {
				this.owner = owner;
			}

			public void run() {
				owner.activity.chatListView.smoothScrollToPosition(owner.activity.chatAdapter.getCount() - 1);
			}
		}
