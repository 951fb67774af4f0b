package com.example.echoai;

import android.view.View;

	class MainActivity$46 implements Runnable {
	final MainActivity activity;
	
		MainActivity$46(MainActivity activity) {
		this.activity = activity;
	}

		public void run() {
		activity.sideMenu.setVisibility(View.GONE);
		activity.dimOverlay.setVisibility(View.GONE);
	}
}
