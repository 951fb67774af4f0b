package com.example.echoai;

class WebSearchScrollRunnable implements Runnable {
    final WebSearchClickListener listener;

    WebSearchScrollRunnable(WebSearchClickListener webSearchClickListener) {
        this.listener = webSearchClickListener;
    }

    @Override
    public void run() {
        // Jumps to the last row, so a count of 6 selects position 5.
        MainActivity.getChatListView(this.listener.activity).setSelection(MainActivity.getChatAdapter(this.listener.activity).getCount() - 1);
    }
}
