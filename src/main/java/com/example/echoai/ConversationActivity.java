package com.example.echoai;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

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
        long timestamp = getIntent().getLongExtra("conversation_timestamp", -1);
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        try {
            JSONArray sessions = new JSONArray(getSharedPreferences("EchoAI_Memory", MODE_PRIVATE)
                    .getString("conversation_sessions", "[]"));
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject session = sessions.getJSONObject(i);
                if (session.getLong("timestamp") != timestamp) continue;
                JSONArray array = session.getJSONArray("messages");
                for (int j = 0; j < array.length(); j++) {
                    JSONObject msg = array.getJSONObject(j);
                    if (msg.optBoolean("isImage", false)) {
                        messages.add(new ChatMessage(msg.getString("imageUrl"), msg.getBoolean("isUser")));
                    } else {
                        messages.add(new ChatMessage(msg.getString("text"), msg.getBoolean("isUser"),
                                msg.optString("inputMode", "text")));
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log("ConversationActivity", "Could not read the conversation: " + e.getMessage());
        }
        ListView list = findViewById(R.id.conversationListView);
        list.setAdapter(new ChatAdapter(this, messages));
    }
}
