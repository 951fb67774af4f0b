/*
 * Jumps the chat list selection to its final entry, position getCount() minus one.
 */
package com.example.echoai;

class JokeScrollRunnable implements Runnable {
    final JokeClickListener listener;

    JokeScrollRunnable(JokeClickListener jokeClickListener) {
        this.listener = jokeClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
