/*
 * Dismisses the activity's single progress dialog, the same one each search request shows, from a
 * posted task.
 */
package com.example.echoai;

class DismissProgressOverlay implements Runnable {
    private final WebSearchActivity webSearchActivity;

    DismissProgressOverlay(WebSearchActivity webSearchActivity) {
        this.webSearchActivity = webSearchActivity;
    }

    @Override
    public void run() {
        webSearchActivity.getProgressDialog().dismiss();
    }
}
