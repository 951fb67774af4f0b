package com.example.echoai;

	class MainActivity$42$1 implements Runnable {
		final MainActivity$42 owner;
			
			MainActivity$42$1(MainActivity$42 owner) {
			this.owner = owner;
		}

		public void run() {
			owner.activity.chatAdapter.notifyDataSetChanged();
			owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
		}
			}
