/*
 * Logs a debug line, then opens VisionActivity with an explicit intent that uses the main activity
 * as its context.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.View;

class VisionClickListener implements View.OnClickListener {
    final MainActivity activity;

    VisionClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.debugLog("Vision button clicked.");
        Intent intent = new Intent(this.activity, VisionActivity.class);
        this.activity.startActivity(intent);
    }
}
