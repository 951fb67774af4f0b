package com.example.echoai;

	class MainActivity$40$1 implements Runnable {
	final MainActivity$40 owner;
	
		MainActivity$40$1(MainActivity$40 owner) {
		this.owner = owner;
	}

		public void run() {
		owner.activity.chatAdapter.notifyDataSetChanged();
		owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
	}
}
