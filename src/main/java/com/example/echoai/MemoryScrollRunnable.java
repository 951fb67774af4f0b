/*
 * Jumps the chat list to its newest row, at position getCount() minus one.
 */
package com.example.echoai;

class MemoryScrollRunnable implements Runnable {
    final MemoryClickListener listener;

    MemoryScrollRunnable(MemoryClickListener memoryClickListener) {
        this.listener = memoryClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
