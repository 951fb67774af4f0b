package com.example.echoai;

class RecognitionRestartRunnable implements Runnable {
    final ScheduleRecognitionRestartRunnable outer;

    RecognitionRestartRunnable(ScheduleRecognitionRestartRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Calls restartRecognition only while the activity is active, not listening and not
        // speaking.
        if (!outer.outer.activity.isListening && outer.outer.activity.activityActive && !outer.outer.activity.isTTSActive) {
            outer.outer.activity.restartRecognition();
        }
    }
}
