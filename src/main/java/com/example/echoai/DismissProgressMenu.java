/*
 * Closes the activity's shared progress dialog when run on the UI thread.
 */
package com.example.echoai;

class DismissProgressMenu implements Runnable {
    private final WebSearchActivity outer;

    DismissProgressMenu(WebSearchActivity outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.getProgressDialog().dismiss();
    }
}
