package com.example.echoai;

/**
 * Shows one bot response once the progress dialog is gone.
 */
class BotResponseRunnable implements Runnable {
    private final String botResponse;
    final MoreOptionsClickListener listener;

    BotResponseRunnable(MoreOptionsClickListener moreOptionsClickListener, String str) {
        this.listener = moreOptionsClickListener;
        this.botResponse = str;
    }

    @Override
    public void run() {
        // The dialog is dismissed before either branch shows the response.
        this.listener.activity.progressDialog.dismiss();
        // Voice input adds the reply at once and types it; otherwise a typing animation starts.
        if (MainActivity.isVoiceInput(this.listener.activity)) {
            this.listener.activity.addMessage(this.botResponse, false, "text");
            MainActivity.typeText(this.listener.activity, this.botResponse, true);
            this.listener.activity.lastInputWasVoice = false;
        } else {
            this.listener.activity.debugToast("Received bot response. Starting typing animation...");
            MainActivity.startTyping(this.listener.activity, this.botResponse);
        }
    }
}
