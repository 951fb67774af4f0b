/*
 * Holds the activity only to reach its progress dialog through getProgressDialog when run.
 */
package com.example.echoai;

/** Dismisses the progress dialog. */
class DismissProgressStartup implements Runnable {
    private final WebSearchActivity outer;

    DismissProgressStartup(WebSearchActivity outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.getProgressDialog().dismiss();
    }
}
