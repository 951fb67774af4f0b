/*
 * Tells the adapter its data changed, then jumps without animation to the last chat item, reaching
 * the activity through the owning scroll runnable.
 */
package com.example.echoai;

	class AddMessageRefreshRunnable implements Runnable {
		final AddMessageScrollRunnable owner;
			
			AddMessageRefreshRunnable(AddMessageScrollRunnable owner) {
			this.owner = owner;
		}

		public void run() {
			owner.activity.chatAdapter.notifyDataSetChanged();
			owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
		}
			}
