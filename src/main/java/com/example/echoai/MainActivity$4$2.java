package com.example.echoai;

	class MainActivity$4$2 implements Runnable {
		final MainActivity$4 owner;
				private final Exception exception;
				
				MainActivity$4$2(MainActivity$4 owner, Exception exception) {
				this.owner = owner;
				this.exception = exception;
		}

		public void run() {
			owner.activity.addMessage("Error: " + exception.getMessage(), false);
		}
			}
