package com.example.echoai;

		class MainActivity$37 implements Runnable {
			final MainActivity activity;
				private final String errorMessage;

				MainActivity$37(MainActivity activity, String errorMessage) {
				this.activity = activity;
					this.errorMessage = errorMessage;
				}

			public void run() {
				activity.progressDialog.dismiss();
				activity.addMessage(errorMessage, false, "text");
			}
		}
