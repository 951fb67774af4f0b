/*
 * Scrolls the chat list to its final row, getCount() minus one, with an animated
 * smoothScrollToPosition rather than a jump.
 */
package com.example.echoai;

class ExploreScrollRunnable implements Runnable {
    final ExploreClickListener listener;

    ExploreScrollRunnable(ExploreClickListener exploreClickListener) {
        this.listener = exploreClickListener;
    }

    @Override
    public void run() {
        this.listener.activity.chatListView.smoothScrollToPosition(this.listener.activity.chatAdapter.getCount() - 1);
    }
}
