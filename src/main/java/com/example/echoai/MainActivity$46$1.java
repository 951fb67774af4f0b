package com.example.echoai;

	class MainActivity$46$1 implements Runnable {
	final MainActivity$46 owner;
	
		MainActivity$46$1(MainActivity$46 owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.historyAdapter.notifyDataSetChanged();
		owner.activity.saveConversationSessions();
	}
}
