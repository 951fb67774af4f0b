package com.example.echoai;

	class MainActivity$43$1 implements Runnable {
		final MainActivity$43 owner;
			
			MainActivity$43$1(MainActivity$43 owner) {
			this.owner = owner;
		}

				public void run() {
			owner.activity.chatAdapter.notifyDataSetChanged();
			owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
		}
			}
