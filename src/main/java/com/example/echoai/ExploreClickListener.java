/*
 * Writes a debug line, then opens ExploreActivity with an explicit intent that uses the main
 * activity as its context and parent task.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.View;

class ExploreClickListener implements View.OnClickListener {
    final MainActivity activity;

    ExploreClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.debugLog("Explore EchoAI button clicked.");
        Intent intent = new Intent(this.activity, ExploreActivity.class);
        this.activity.startActivity(intent);
    }
}
