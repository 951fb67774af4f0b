package com.example.echoai;

/**
 * Shows one bot response once the progress dialog is gone.
 */
class VisionResponseRunnable implements Runnable {
    private final String botResponse;
    final VisionClickListener listener;

    VisionResponseRunnable(VisionClickListener visionClickListener, String str) {
        this.listener = visionClickListener;
        this.botResponse = str;
    }

    @Override
    public void run() {
        MainActivity.getProgressDialog(this.listener.activity).dismiss();
        // The voice path adds the reply, types it and clears the voice flag; otherwise it goes to
        // saveMemoryFact.
        if (MainActivity.isVoiceInput(this.listener.activity)) {
            this.listener.activity.addMessage(this.botResponse, false, "text");
            MainActivity.typeText(this.listener.activity, this.botResponse, true);
            // Cleared after handling, so this reply is not treated as voice again.
            this.listener.activity.lastInputWasVoice = false;
        } else {
            this.listener.activity.debugToast("Received bot response. Starting typing animation...");
            this.listener.activity.saveMemoryFact(this.botResponse);
        }
    }
}
