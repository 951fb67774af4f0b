/*
 * When run, has the activity speak the answer string given at construction, so speaking can be
 * posted to a handler.
 */
package com.example.echoai;

class ChatSpeakAnswerRunnable implements Runnable {
    final ChatWebSearchCallback outer;
    private final String finalAnswer;

    ChatSpeakAnswerRunnable(ChatWebSearchCallback outer, String finalAnswer) {
        this.outer = outer;
        this.finalAnswer = finalAnswer;
    }

    @Override
    public void run() {
        outer.activity.speakText(finalAnswer);
    }
}
