/*
 * Passes the click straight to the activity's clearConversationHistory and ignores which view was
 * clicked.
 */
package com.example.echoai;

import android.view.View;

class ClearHistoryClickListener implements View.OnClickListener {
    final MainActivity activity;

    ClearHistoryClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.clearConversationHistory();
    }
}
