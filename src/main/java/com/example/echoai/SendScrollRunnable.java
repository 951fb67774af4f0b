/*
 * Jumps the chat list to its latest entry, position getCount() minus one.
 */
package com.example.echoai;

class SendScrollRunnable implements Runnable {
    final SendClickListener listener;

    SendScrollRunnable(SendClickListener sendClickListener) {
        this.listener = sendClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
