/*
 * Hands the long-pressed list position to the activity's handleMessageLongClick.
 */
package com.example.echoai;

import android.view.View;
import android.widget.AdapterView;

class MessageLongClickListener implements AdapterView.OnItemLongClickListener {
    final MainActivity activity;

    MessageLongClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.activity.handleMessageLongClick(position);
        // Returning true reports that the long press was consumed, so no further long-click
        // handling follows for that item.
        return true;
    }
}
