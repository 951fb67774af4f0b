/*
 * Closes the progress dialog and always starts the typing animation for the reply, without
 * checking the voice flag.
 */
package com.example.echoai;

class MenuDismissRunnable implements Runnable {
    private final String botResponse;
    final MenuToggleListener listener;

    MenuDismissRunnable(MenuToggleListener menuToggleListener, String botResponse) {
        this.listener = menuToggleListener;
        this.botResponse = botResponse;
    }

    @Override
    public void run() {
        this.listener.activity.progressDialog.dismiss();
        this.listener.activity.simulateTypingAnimation(this.botResponse);
    }
}
