/*
 * Passes the clicked view itself to showMoreOptionsMenu and does no other work.
 */
package com.example.echoai;

import android.view.View;

class MoreOptionsClickListener implements View.OnClickListener {
    final MainActivity activity;

    MoreOptionsClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.showMoreOptionsMenu(view);
    }
}
