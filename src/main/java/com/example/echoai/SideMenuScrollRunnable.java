/*
 * Selects the chat list's last row, position getCount() minus one, via the listener's activity.
 */
package com.example.echoai;

class SideMenuScrollRunnable implements Runnable {
    final SideMenuClickListener listener;

    SideMenuScrollRunnable(SideMenuClickListener sideMenuClickListener) {
        this.listener = sideMenuClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
