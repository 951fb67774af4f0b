/*
 * Posts the exception's message into the chat, prefixed with "Error: ", through the two-argument
 * addMessage with the false flag.
 */
package com.example.echoai;

class VoiceErrorRunnable implements Runnable {
    private final Exception exception;
    final VoiceRecognitionReceiver receiver;

    VoiceErrorRunnable(VoiceRecognitionReceiver voiceRecognitionReceiver, Exception exception) {
        this.receiver = voiceRecognitionReceiver;
        this.exception = exception;
    }

    @Override
    public void run() {
        this.receiver.activity.addMessage("Error: " + this.exception.getMessage(), false);
    }
}
