/*
 * Keeps the empty-chat placeholder in step with input focus: hidden while the input is focused,
 * and shown again on losing focus only when there are no chat messages.
 */
package com.example.echoai;

import android.view.View;

class InputFocusListener implements View.OnFocusChangeListener {
	final MainActivity activity;

	InputFocusListener(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Gaining focus always changes the empty-chat placeholder.
	 */
	public void onFocusChange(final View v, final boolean hasFocus) {
		if(hasFocus) {
			this.activity.emptyChatContainer.setVisibility(View.GONE);
		}
		else if(this.activity.chatMessages.isEmpty()) {
			this.activity.emptyChatContainer.setVisibility(View.VISIBLE);
		}
	}
}
