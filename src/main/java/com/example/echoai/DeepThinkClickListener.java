/*
 * Logs the click to the activity's debug log, then starts DeepThinkActivity with an explicit
 * intent that uses the main activity as its context.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.View;

class DeepThinkClickListener implements View.OnClickListener {
    final MainActivity activity;

    DeepThinkClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.debugLog("Deep Think button clicked.");
        Intent intent = new Intent(this.activity, DeepThinkActivity.class);
        this.activity.startActivity(intent);
    }
}
