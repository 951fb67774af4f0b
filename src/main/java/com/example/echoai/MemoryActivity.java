/*
 * Shows the stored "memory" strings in a list and lets the user clear them. They live as a JSON
 * array string under one key in a private preferences file. onCreate wires the back and clear
 * buttons, binds an ArrayAdapter to memoryItems, and then calls loadMemory. Clearing writes "[]"
 * and calls loadMemory again, which refills the same list in place and toggles the empty-state
 * text.
 */
package com.example.echoai;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MemoryActivity extends Activity {

    private static final String MEMORY_PREFS = "EchoAI_Memory";
    private static final String MEMORY_KEY = "ai_memory";

    private ListView memoryListView;
    private TextView emptyMemoryText;
    private ArrayList<String> memoryItems;
    /**
     * The adapter holds a reference to memoryItems, so the list must be changed in place, never
     * replaced, for the ListView to see updates.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory);

        // Back button functionality
        ImageButton backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clear memory button functionality
        Button clearMemoryButton = findViewById(R.id.clearMemoryButton);
        clearMemoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Storing "[]" reads back the same way as a missing key, because loadMemory uses
                // "[]" as its default.
                editor.putString(MEMORY_KEY, "[]");
                editor.apply();
                // apply updates the in-memory preferences at once, so this reload already sees
                // "[]" before the disk write completes.
                loadMemory();  // Reload the UI
                Toast.makeText(MemoryActivity.this, "Memory cleared.", Toast.LENGTH_SHORT).show();
            }
        });

        // Initialize ListView and memory list
        memoryListView = findViewById(R.id.memoryListView);
        emptyMemoryText = findViewById(R.id.emptyMemoryText);
        memoryItems = new ArrayList<>();
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, memoryItems);
        memoryListView.setAdapter(adapter);

        // This call must come after the adapter and emptyMemoryText are set, because loadMemory
        // uses both.
        loadMemory();
    }

    private void loadMemory() {
        SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, Context.MODE_PRIVATE);
        String memoryJson = prefs.getString(MEMORY_KEY, "[]");
        try {
            // Parse the memory array
            JSONArray memoryArray = new JSONArray(memoryJson);
            // The list is cleared only after the JSON parses, so on a parse error the previously
            // shown items stay visible.
            memoryItems.clear();
            for (int i = 0; i < memoryArray.length(); i++) {
                // getString coerces non-string elements, so a stored number 3 is listed as "3".
                String memoryString = memoryArray.getString(i);
                memoryItems.add(memoryString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load memory.", Toast.LENGTH_SHORT).show();
        }

        adapter.notifyDataSetChanged();

        // Show empty state if no memory items are present
        if (memoryItems.isEmpty()) {
            emptyMemoryText.setVisibility(View.VISIBLE);
        } else {
            emptyMemoryText.setVisibility(View.GONE);
        }
    }
}
