/*
 * Sends a fixed question as though the user had entered it. The text is added as a user message
 * (the true flag), then sent, then passed to the memory step, in that order.
 */
package com.example.echoai;

import android.view.View;

class CapabilitiesClickListener implements View.OnClickListener {
    final MainActivity activity;

    CapabilitiesClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.addMessage("What can you do?", true, "text");
        this.activity.sendUserInput("What can you do?");
        this.activity.maybeExtractAndSaveMemory("What can you do?");
    }
}
