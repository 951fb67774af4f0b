/*
 * Notifies the chat adapter of changed data, then jumps without animation to the last item,
 * reaching the activity through the owning scroll runnable.
 */
package com.example.echoai;

		class HistoryLoadRefreshRunnable implements Runnable {
			final HistoryLoadScrollRunnable owner;
			
			HistoryLoadRefreshRunnable(HistoryLoadScrollRunnable owner) {
			this.owner = owner;
		}

		public void run() {
			owner.activity.chatAdapter.notifyDataSetChanged();
			owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
		}
			}
