/*
 * Sets the chat list selection to its last item, getCount() minus one. With an empty adapter that
 * value is -1.
 */
package com.example.echoai;

class DeepThinkScrollRunnable implements Runnable {
    final DeepThinkClickListener listener;

    DeepThinkScrollRunnable(DeepThinkClickListener deepThinkClickListener) {
        this.listener = deepThinkClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
