/*
 * Shows an error in the chat: the progress dialog is dismissed first, then the text is added as a
 * non-user "text" message.
 */
package com.example.echoai;

		class ErrorMessageRunnable implements Runnable {
			final MainActivity activity;
				private final String errorMessage;

				ErrorMessageRunnable(MainActivity activity, String errorMessage) {
				this.activity = activity;
					this.errorMessage = errorMessage;
				}

			public void run() {
				activity.progressDialog.dismiss();
				activity.addMessage(errorMessage, false, "text");
			}
		}
