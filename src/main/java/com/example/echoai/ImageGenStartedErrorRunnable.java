/*
 * Adds an exception's message to the chat as a non-user message prefixed "Error: "; a null message
 * shows as "Error: null".
 */
package com.example.echoai;

	class ImageGenStartedErrorRunnable implements Runnable {
		final ImageGenStartedReceiver owner;
				private final Exception exception;
				
				ImageGenStartedErrorRunnable(ImageGenStartedReceiver owner, Exception exception) {
				this.owner = owner;
				this.exception = exception;
		}

		public void run() {
			owner.activity.addMessage("Error: " + exception.getMessage(), false);
		}
			}
