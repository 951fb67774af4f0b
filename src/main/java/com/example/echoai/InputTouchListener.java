package com.example.echoai;

import android.view.MotionEvent;
import android.view.View;

class InputTouchListener implements View.OnTouchListener {
	final MainActivity activity;

	InputTouchListener(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	public boolean onTouch(final View v, final MotionEvent event) {
		// Touch only changes the empty-chat placeholder's visibility when it is currently in the
		// checked state.
		if(this.activity.emptyChatContainer.getVisibility() == 0) {
			this.activity.emptyChatContainer.setVisibility(8);
		}
		// Returning false leaves the touch event unconsumed.
		return false;
	}
}
