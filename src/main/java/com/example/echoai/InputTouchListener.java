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
		// Touch only changes the empty-chat placeholder's visibility while it is shown.
		if(this.activity.emptyChatContainer.getVisibility() == View.VISIBLE) {
			this.activity.emptyChatContainer.setVisibility(View.GONE);
		}
		// Returning false leaves the touch event unconsumed.
		return false;
	}
}
