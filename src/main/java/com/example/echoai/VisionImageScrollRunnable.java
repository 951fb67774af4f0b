/*
 * Jumps the chat list straight to its last item, reaching the activity through its
 * VisionImageReceiver owner.
 */
package com.example.echoai;

	class VisionImageScrollRunnable implements Runnable {
	final VisionImageReceiver owner;
	
		VisionImageScrollRunnable(VisionImageReceiver owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
	}
}
