/*
 * Jumps the chat list to its last row at position getCount() minus one. With five messages that is
 * position 4.
 */
package com.example.echoai;

class CapabilitiesScrollRunnable implements Runnable {
    final CapabilitiesClickListener listener;

    CapabilitiesScrollRunnable(CapabilitiesClickListener capabilitiesClickListener) {
        this.listener = capabilitiesClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.setSelection(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
