/*
 * Refreshes the history list display first, then has the activity save the conversation sessions.
 */
package com.example.echoai;

	class HideSideMenuSessionsRunnable implements Runnable {
	final HideSideMenuEndRunnable owner;
	
		HideSideMenuSessionsRunnable(HideSideMenuEndRunnable owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.historyAdapter.notifyDataSetChanged();
		owner.activity.saveConversationSessions();
	}
}
