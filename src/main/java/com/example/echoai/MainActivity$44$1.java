package com.example.echoai;

		class MainActivity$44$1 implements Runnable {
			final MainActivity$44 owner;
			
			MainActivity$44$1(MainActivity$44 owner) {
			this.owner = owner;
		}

		public void run() {
			owner.activity.chatAdapter.notifyDataSetChanged();
			owner.activity.chatListView.setSelection(owner.activity.chatAdapter.getCount() - 1);
		}
			}
