/*
 * Adds a fixed joke request to the chat as a user message, then sends it and passes it to the
 * memory step.
 */
package com.example.echoai;

import android.view.View;

class JokeClickListener implements View.OnClickListener {
    final MainActivity activity;

    JokeClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.addMessage("Tell me a joke.", true, "text");
        this.activity.sendUserInput("Tell me a joke.");
        this.activity.maybeExtractAndSaveMemory("Tell me a joke.");
    }
}
