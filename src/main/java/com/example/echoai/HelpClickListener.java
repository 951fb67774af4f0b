/*
 * Simulates the user asking for help. The fixed question is shown as a user message, then sent,
 * then passed to the memory step.
 */
package com.example.echoai;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
    final MainActivity activity;

    HelpClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.addMessage("How can you help me?", true, "text");
        this.activity.sendUserInput("How can you help me?");
        this.activity.maybeExtractAndSaveMemory("How can you help me?");
    }
}
