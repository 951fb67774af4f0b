/*
 * Redraws the chat list and jumps, without animation, to its last item; the activity is reached
 * through the owning TypingUpdateListener.
 */
package com.example.echoai;

	class TypingUpdateRefreshRunnable implements Runnable {
	final TypingUpdateListener owner;
	
		TypingUpdateRefreshRunnable(TypingUpdateListener owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.chatAdapter.notifyDataSetChanged();
		owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
	}
}
