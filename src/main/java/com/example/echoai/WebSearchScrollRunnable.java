/*
 * Jumps the chat list to its last row. With six messages the selected position is 5, getCount()
 * minus one.
 */
package com.example.echoai;

class WebSearchScrollRunnable implements Runnable {
    final WebSearchClickListener listener;

    WebSearchScrollRunnable(WebSearchClickListener webSearchClickListener) {
        this.listener = webSearchClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
