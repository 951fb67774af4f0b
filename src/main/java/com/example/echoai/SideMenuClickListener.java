/*
 * Hides the side menu only when it is visible. A click while the menu is hidden or gone does
 * nothing.
 */
package com.example.echoai;

import android.view.View;

class SideMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    SideMenuClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.sideMenu.getVisibility() == View.VISIBLE) {
            this.activity.hideSideMenu();
        }
    }
}
