package com.example.echoai;

class RecognitionRestartRunnable implements Runnable {
    final ScheduleRecognitionRestartRunnable outer;

    RecognitionRestartRunnable(ScheduleRecognitionRestartRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        // Calls restartRecognition only when all three flags are false. If any one is set, it does
        // nothing.
        if (!outer.outer.activity.isListening && !outer.outer.activity.activityActive && !outer.outer.activity.isTTSActive) {
            outer.outer.activity.restartRecognition();
        }
    }
}
