/*
 * Hides the side menu and the dim overlay with GONE, so neither takes layout space or receives
 * touches.
 */
package com.example.echoai;

import android.view.View;

	class HideSideMenuEndRunnable implements Runnable {
	final MainActivity activity;
	
		HideSideMenuEndRunnable(MainActivity activity) {
		this.activity = activity;
	}

		public void run() {
		activity.sideMenu.setVisibility(View.GONE);
		activity.dimOverlay.setVisibility(View.GONE);
	}
}
