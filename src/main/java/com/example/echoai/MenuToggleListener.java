/*
 * Every click toggles the activity's side menu, whatever view was clicked.
 */
package com.example.echoai;

import android.view.View;

class MenuToggleListener implements View.OnClickListener {
    final MainActivity activity;

    MenuToggleListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.toggleSideMenu();
    }
}
