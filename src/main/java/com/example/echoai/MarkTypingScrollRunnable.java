/*
 * Smoothly scrolls the chat list to the adapter's last item, reaching the activity through its
 * owning MarkTypingRunnable.
 */
package com.example.echoai;

		class MarkTypingScrollRunnable implements Runnable {
			final MarkTypingRunnable owner;
			
			MarkTypingScrollRunnable(MarkTypingRunnable owner) {
				this.owner = owner;
			}

			public void run() {
				owner.activity.chatListView.smoothScrollToPosition(owner.activity.chatAdapter.getCount() - 1);
			}
		}
