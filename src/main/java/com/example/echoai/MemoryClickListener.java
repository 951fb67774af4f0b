/*
 * Opens MemoryActivity, then hides the side menu. The menu is hidden even though the new screen
 * has already been requested.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.View;

class MemoryClickListener implements View.OnClickListener {
    final MainActivity activity;

    MemoryClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startActivity(new Intent(this.activity, MemoryActivity.class));
        this.activity.hideSideMenu();
    }
}
