/*
 * Selects the final chat row, at index getCount() minus one. With two messages that is index 1.
 */
package com.example.echoai;

class NewConversationScrollRunnable implements Runnable {
    final NewConversationClickListener listener;

    NewConversationScrollRunnable(NewConversationClickListener newConversationClickListener) {
        this.listener = newConversationClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
