/*
 * Moves the chat list selection to the last item. With four messages that is position 3
 * (getCount() minus one).
 */
package com.example.echoai;

class LongClickScrollRunnable implements Runnable {
    final MessageLongClickListener listener;

    LongClickScrollRunnable(MessageLongClickListener messageLongClickListener) {
        this.listener = messageLongClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
