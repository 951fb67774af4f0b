/*
 * Puts a fixed greeting into the chat as a user message, sends it, then hands it to the memory
 * step, in that order.
 */
package com.example.echoai;

import android.view.View;

class HelloClickListener implements View.OnClickListener {
    final MainActivity activity;

    HelloClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.addMessage("Hello!", true, "text");
        this.activity.sendUserInput("Hello!");
        this.activity.maybeExtractAndSaveMemory("Hello!");
    }
}
