package com.example.echoai;

	class MainActivity$6$1 implements Runnable {
	final MainActivity$6 owner;
	
		MainActivity$6$1(MainActivity$6 owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
	}
}
