/*
 * Logs the click, then starts WebSearchActivity with an explicit intent that uses the main
 * activity as its context.
 */
package com.example.echoai;

import android.content.Intent;
import android.view.View;

class WebSearchClickListener implements View.OnClickListener {
    final MainActivity activity;

    WebSearchClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.debugLog("Web Search button clicked.");
        Intent intent = new Intent(this.activity, WebSearchActivity.class);
        this.activity.startActivity(intent);
    }
}
