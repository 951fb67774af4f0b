/*
 * Reads every saved session into a local list, gathers the messages of the sessions whose
 * timestamp matches the intent extra, and hands them to a ChatAdapter on the screen's list view.
 */
package com.example.echoai;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one archived conversation, chosen by "conversation_timestamp", from the sessions that
 * MainActivity saves. An unknown timestamp shows an empty list.
 */
public class ConversationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        // A missing extra gives -1, which is then compared like any other timestamp.
        long timestamp = getIntent().getLongExtra("conversation_timestamp", -1);
        List<MainActivity.ConversationSession> sessions = new ArrayList<MainActivity.ConversationSession>();
        // A failing read is logged, not thrown, so the screen still opens and shows whatever the
        // list holds.
        try {
            MainActivity.readConversationSessions(this, sessions);
        } catch (Exception e) {
            AppLogger.log("ConversationActivity", "Could not read the conversations: " + e.getMessage());
        }
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        // Every matching session is used, so sessions sharing a timestamp have their messages
        // joined in list order.
        for (MainActivity.ConversationSession session : sessions) {
            if (session.getTimestamp() == timestamp) messages.addAll(session.getMessages());
        }
        ListView list = findViewById(R.id.conversationListView);
        list.setAdapter(new ChatAdapter(this, messages));
    }
}
