package com.example.echoai;

/**
 * Told on the main thread when AzureTTS starts playing and when it is done (or has failed).
 */
public interface AzureTTSCallback {
    void onTTSStarted();
    void onTTSFinished();
}
