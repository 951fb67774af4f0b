/*
 * Smoothly scrolls the chat list to its last adapter position, reaching the activity through the
 * owning step runnable.
 */
package com.example.echoai;

		class CodeStepScrollRunnable implements Runnable {
			final CodeStepRunnable owner;
			
			CodeStepScrollRunnable(CodeStepRunnable owner) {
				this.owner = owner;
			}

			public void run() {
				owner.activity.chatListView.smoothScrollToPosition(owner.activity.chatAdapter.getCount() - 1);
			}
		}
