/*
 * Forwards a click to the activity's startNewConversation, whatever view was clicked.
 */
package com.example.echoai;

import android.view.View;

class NewConversationClickListener implements View.OnClickListener {
    final MainActivity activity;

    NewConversationClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startNewConversation();
    }
}
