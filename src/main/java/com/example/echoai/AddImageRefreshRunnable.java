/*
 * Refreshes the chat list from the adapter's data, then jumps without animation to the last item,
 * reaching the activity through the owning scroll runnable.
 */
package com.example.echoai;

	class AddImageRefreshRunnable implements Runnable {
		final AddImageScrollRunnable owner;
			
			AddImageRefreshRunnable(AddImageScrollRunnable owner) {
			this.owner = owner;
		}

				public void run() {
			owner.activity.chatAdapter.notifyDataSetChanged();
			owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
		}
			}
