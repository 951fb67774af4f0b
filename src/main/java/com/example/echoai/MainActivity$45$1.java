package com.example.echoai;

	class MainActivity$45$1 implements Runnable {
	final MainActivity$45 owner;
	
		MainActivity$45$1(MainActivity$45 owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.historyAdapter.notifyDataSetChanged();
		owner.activity.saveConversationSessions();
	}
}
