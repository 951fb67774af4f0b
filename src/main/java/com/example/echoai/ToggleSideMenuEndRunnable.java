/*
 * Finishes hiding the side menu: when run, it sets both the menu and the dim overlay to GONE, so
 * neither takes space in the layout.
 */
package com.example.echoai;

import android.view.View;

	class ToggleSideMenuEndRunnable implements Runnable {
	final MainActivity activity;
	
		ToggleSideMenuEndRunnable(MainActivity activity) {
		this.activity = activity;
	}

		public void run() {
		activity.sideMenu.setVisibility(View.GONE);
		activity.dimOverlay.setVisibility(View.GONE);
	}
}
