package com.example.echoai;

/**
 * Shows one bot response once the progress dialog is gone.
 */
class ClearHistoryResponseRunnable implements Runnable {
    private final String botResponse;
    final ClearHistoryClickListener listener;

    ClearHistoryResponseRunnable(ClearHistoryClickListener clearHistoryClickListener, String str) {
        this.listener = clearHistoryClickListener;
        this.botResponse = str;
    }

    @Override
    public void run() {
        MainActivity.getProgressDialog(this.listener.activity).dismiss();
        // This branch is chosen by the voice output setting, not by whether the input was voice.
        if (MainActivity.isVoiceOutputEnabled(this.listener.activity)) {
            this.listener.activity.addMessage(this.botResponse, false, "text");
            MainActivity.typeText(this.listener.activity, this.botResponse, true);
            // The flag is cleared after the reply has been added and typed.
            this.listener.activity.lastInputWasVoice = false;
        } else {
            this.listener.activity.debugToast("Received bot response. Starting typing animation...");
            // Without voice output the reply is animated.
            MainActivity.animateText(this.listener.activity, this.botResponse);
        }
    }
}
