/*
 * Only keeps the MainActivity passed in; it has no behaviour of its own.
 */
package com.example.echoai;

class ChatScrollTask {
    final MainActivity activity;

    ChatScrollTask(MainActivity activity) {
        this.activity = activity;
    }
}
