/*
 * Jumps the chat list to its newest entry, position getCount() minus one. Ten items select
 * position 9.
 */
package com.example.echoai;

class HelloScrollRunnable implements Runnable {
    final HelloClickListener listener;

    HelloScrollRunnable(HelloClickListener helloClickListener) {
        this.listener = helloClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
