/*
 * Posted by EndChatChildrenRunnable; when run, calls prepareAudioBars on the activity.
 */
package com.example.echoai;

class EndChatPrepareBarsRunnable implements Runnable {
    final EndChatChildrenRunnable outer;

    EndChatPrepareBarsRunnable(EndChatChildrenRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.prepareAudioBars();
    }
}
