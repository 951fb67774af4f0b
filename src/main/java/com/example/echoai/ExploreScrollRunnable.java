package com.example.echoai;

class ExploreScrollRunnable implements Runnable {
    final ExploreClickListener listener;

    ExploreScrollRunnable(ExploreClickListener exploreClickListener) {
        this.listener = exploreClickListener;
    }

    @Override
    public void run() {
        // Scrolls smoothly to the last row instead of jumping to it.
        MainActivity.getChatListView(this.listener.activity).smoothScrollToPosition(MainActivity.getChatAdapter(this.listener.activity).getCount() - 1);
    }
}
