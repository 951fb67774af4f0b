/*
 * Refreshes the history list on screen and then saves the conversation sessions, reaching the
 * activity through its ToggleSideMenuEndRunnable owner.
 */
package com.example.echoai;

	class ToggleSideMenuSessionsRunnable implements Runnable {
	final ToggleSideMenuEndRunnable owner;
	
		ToggleSideMenuSessionsRunnable(ToggleSideMenuEndRunnable owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.historyAdapter.notifyDataSetChanged();
		owner.activity.saveConversationSessions();
	}
}
