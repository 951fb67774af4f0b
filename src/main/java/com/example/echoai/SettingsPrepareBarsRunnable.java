/*
 * Posted by SettingsChildrenRunnable; when run, calls prepareAudioBars on the activity.
 */
package com.example.echoai;

class SettingsPrepareBarsRunnable implements Runnable {
    final SettingsChildrenRunnable outer;

    SettingsPrepareBarsRunnable(SettingsChildrenRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.activity.prepareAudioBars();
    }
}
