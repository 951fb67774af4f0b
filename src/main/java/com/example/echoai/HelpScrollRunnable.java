/*
 * Selects the last chat row, index getCount() minus one, through the listener's activity.
 */
package com.example.echoai;

class HelpScrollRunnable implements Runnable {
    final HelpClickListener listener;

    HelpScrollRunnable(HelpClickListener helpClickListener) {
        this.listener = helpClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
