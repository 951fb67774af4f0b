/*
 * Moves the chat list selection to the newest entry, at getCount() minus one, through the task's
 * activity.
 */
package com.example.echoai;

class ChatScrollRunnable implements Runnable {
    final ChatScrollTask task;

    ChatScrollRunnable(ChatScrollTask chatScrollTask) {
        this.task = chatScrollTask;
    }

    @Override
    public void run() {
        this.task.activity.chatListView.setSelection(this.task.activity.chatAdapter.getCount() - 1);
    }
}
