/*
 * Sends whatever the activity's input holds by calling sendMessageFromInput.
 */
package com.example.echoai;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final MainActivity activity;

    SendClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.sendMessageFromInput();
    }
}
