package com.example.echoai;

class VoiceErrorRunnable implements Runnable {
    private final Exception exception;
    final VoiceRecognitionReceiver receiver;

    VoiceErrorRunnable(VoiceRecognitionReceiver voiceRecognitionReceiver, Exception exc) {
        this.receiver = voiceRecognitionReceiver;
        this.exception = exc;
    }

    @Override
    public void run() {
        // A null exception message shows as "Error: null".
        this.receiver.activity.addMessage("Error: " + this.exception.getMessage(), false);
    }
}
