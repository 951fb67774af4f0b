/*
 * Runs a chat-style search screen where each query, typed or passed in the launch intent, becomes
 * a chat card and a side-menu history entry. A worker thread fetches a search summary, sends it in
 * a prompt to a streaming chat-completion API, and posts every received chunk back to the UI
 * thread. The card's info view shows the search summary first and then the model's reasoning,
 * while the text after "Final Answer:" fills the answer view and the history entry. One progress
 * dialog covers each request, and the API key is loaded in onCreate before the first request can
 * run.
 */
package com.example.echoai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebSearchActivity extends Activity {
    private static final String SEARCH_API_URL = "https://api.duckduckgo.com/?format=json&q=";
    private static final String AI_API_URL = "https://api.openai.com/v1/chat/completions";

    private EditText messageInput;
    private Button sendButton;
    private ListView searchResultsListView;  // Actual conversation (chat) list.
    private ProgressDialog progressDialog;
    private List<View> messageViews; // Chat message list.
    private ChatMessagesAdapter adapter;
    /**
     * Stays null if both key sources fail in loadAndDecryptAiApiKey; the worker thread reads it
     * when it builds the request.
     */
    private String decryptedAiApiKey = null;

    // Sliding menu views
    private ListView conversationHistoryListView;  // Side menu conversation history.
    /**
     * Package-visible, as are historyAdapter, dimOverlay and sideMenu, so the separate Runnable
     * classes in this package can reach them; holds one string per query, in send order.
     */
    ArrayList<String> conversationHistory;
    ArrayAdapter<String> historyAdapter;
    private ImageButton burgerButton;
    View dimOverlay;
    LinearLayout sideMenu;
    private Button newSearchButton;
    private Button clearHistoryButton;

    /**
     * Set when an animation starts, not when it ends, so the burger button reverses a menu that is
     * still moving.
     */
    private boolean isSideMenuOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_search);

        // Initialize chat UI components.
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.sendButton);
        searchResultsListView = findViewById(R.id.searchResultsListView);

        // Setup chat message list.
        messageViews = new ArrayList<>();
        // The adapter keeps this same list object, so rows change by editing messageViews and then
        // calling notifyDataSetChanged.
        adapter = new ChatMessagesAdapter(messageViews);
        searchResultsListView.setAdapter(adapter);

        // Setup progress dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Searching the web...");
        // Not cancelable, so the user cannot back out of the dialog while a request runs; only
        // code paths dismiss it.
        progressDialog.setCancelable(false);

        // Setup conversation history in side menu.
        conversationHistoryListView = findViewById(R.id.conversationHistoryListView);
        conversationHistory = new ArrayList<>();
        // simple_list_item_1 shows each history string as one line of text; the adapter reads
        // conversationHistory directly, so edits to the list only show after notifyDataSetChanged.
        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, conversationHistory);
        conversationHistoryListView.setAdapter(historyAdapter);
        // Entries added since the last New Search or Clear History sit at the end of both lists,
        // so the history position is shifted by the difference in their sizes. An entry whose row
        // New Search removed gives a negative position, which the list ignores.
        conversationHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Scroll the chat list to the selected entry.
                searchResultsListView.setSelection(position + messageViews.size() - conversationHistory.size());
                closeSideMenu();
            }
        });

        // Setup sliding menu UI.
        burgerButton = findViewById(R.id.burgerButton);
        dimOverlay = findViewById(R.id.dimOverlay);
        sideMenu = findViewById(R.id.sideMenu);
        newSearchButton = findViewById(R.id.newConversationButton);
        clearHistoryButton = findViewById(R.id.clearHistoryButton);
        // Posted so the width is read after layout; shifting by minus the width parks the menu
        // fully off the left edge.
        sideMenu.post(new Runnable() {
            @Override
            public void run() {
                sideMenu.setTranslationX(-sideMenu.getWidth());
            }
        });
        // The overlay starts hidden so it does not take touches meant for the chat until the menu
        // opens.
        dimOverlay.setVisibility(View.GONE);

        // Set burger button click listener.
        burgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSideMenuOpen)
                    openSideMenu();
                else
                    closeSideMenu();
            }
        });

        // Dim overlay click listener.
        dimOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeSideMenu();
            }
        });

        // New Search button - clears current chat.
        newSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the chat cards go; the history list keeps its entries.
                messageViews.clear();
                adapter.notifyDataSetChanged();
                messageInput.setText("");
                Toast.makeText(WebSearchActivity.this, "Started new search", Toast.LENGTH_SHORT).show();
                closeSideMenu();
            }
        });

        // Clear History button.
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the side list is emptied; the chat cards stay on screen.
                conversationHistory.clear();
                historyAdapter.notifyDataSetChanged();
                Toast.makeText(WebSearchActivity.this, "History cleared", Toast.LENGTH_SHORT).show();
                closeSideMenu();
            }
        });

        // Load AI API key.
        loadAndDecryptAiApiKey();

        // Check if a search query is provided from the intent.
        String initialQuery = getIntent().getStringExtra("searchQuery");
        // A "searchQuery" extra wins; "prompt" is read only when that extra is absent, not when it
        // is blank.
        if (initialQuery == null) {
            initialQuery = getIntent().getStringExtra("prompt");
        }
        // Whitespace-only extras are ignored, but a non-blank value goes into the input unchanged
        // and is trimmed only when sent.
        if (initialQuery != null && !initialQuery.trim().equals("")) {
            messageInput.setText(initialQuery);
            // The click is delayed 500 ms on this thread's looper, so it runs after onCreate
            // returns, by which time the send listener below is registered.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendButton.performClick();
                }
            }, 500);
        }

        // Send button click listener.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing whitespace are removed, so a query of only spaces gets the
                // "Please enter a query." toast.
                String query = messageInput.getText().toString().trim();
                if (!query.isEmpty()) {
                    // Create a placeholder chat entry for both web search and AI summary.
                    LinearLayout messageLayout = new LinearLayout(WebSearchActivity.this);
                    messageLayout.setOrientation(LinearLayout.VERTICAL);
                    // Converts 16 density-independent pixels to device pixels, e.g. 32 px at
                    // density 2.0; the cast drops any fraction.
                    int padding = (int) (16 * getResources().getDisplayMetrics().density);
                    messageLayout.setPadding(padding, padding, padding, padding);
                    messageLayout.setBackgroundColor(Color.parseColor("#2C2C2C"));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Bottom margin only, which gives an even gap between stacked cards.
                    layoutParams.setMargins(0, 0, 0, padding);
                    messageLayout.setLayoutParams(layoutParams);

                    // Question view.
                    TextView questionView = new TextView(WebSearchActivity.this);
                    questionView.setText("Q: " + query);
                    questionView.setTextColor(Color.parseColor("#FFFFFF"));
                    questionView.setTextSize(16);
                    questionView.setPadding(0, 0, 0, 8);
                    messageLayout.addView(questionView);

                    // Info view: shows web search results and AI reasoning.
                    final TextView infoTextView = new TextView(WebSearchActivity.this);
                    infoTextView.setText("Searching the web for relevant information...");
                    infoTextView.setTextColor(Color.parseColor("#AAAAAA"));
                    infoTextView.setTypeface(null, Typeface.ITALIC);
                    infoTextView.setPadding(0, 0, 0, 8);
                    messageLayout.addView(infoTextView);

                    // Final answer view.
                    final TextView finalAnswerTextView = new TextView(WebSearchActivity.this);
                    finalAnswerTextView.setText("Final answer will appear here...");
                    finalAnswerTextView.setTextColor(Color.parseColor("#FFFFFF"));
                    finalAnswerTextView.setTextSize(18);
                    messageLayout.addView(finalAnswerTextView);

                    // Add the placeholder to conversation list.
                    messageViews.add(messageLayout);
                    adapter.notifyDataSetChanged();
                    // Selects the newest card, which is the last row the adapter holds.
                    searchResultsListView.setSelection(adapter.getCount() - 1);

                    messageInput.setText("");

                    // Add entry to sliding menu history (initial summary).
                    final String historyEntry = "Q: " + query;
                    // Starts as the question alone; the streaming update replaces it with a
                    // question-and-answer summary once an answer arrives.
                    conversationHistory.add(historyEntry);
                    historyAdapter.notifyDataSetChanged();

                    // Pass the infoTextView and finalAnswerTextView so we can update them later.
                    // Also pass the history index so we update the correct entry.
                    final int historyIndex = conversationHistory.size() - 1;
                    sendWebSearchRequest(query, infoTextView, finalAnswerTextView, historyIndex);
                } else {
                    Toast.makeText(WebSearchActivity.this, "Please enter a query.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The dialog closes with the screen, so a request still running finds it already dismissed
     * instead of dismissing a window that is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
    }

    /**
     * Package-visible accessor that the separate dismiss Runnable classes call.
     */
    ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    // --- Sliding Menu Methods ---
    private void openSideMenu() {
        // Made visible first because closeSideMenu leaves it GONE; the slide back to 0 then
        // reveals it.
        sideMenu.setVisibility(View.VISIBLE);
        sideMenu.animate()
                .translationX(0)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        dimOverlay.setVisibility(View.VISIBLE);
        // Alpha reset to 0 so each opening fades in from fully transparent, even if a closing fade
        // was cut short.
        dimOverlay.setAlpha(0f);
        dimOverlay.animate()
                .alpha(1f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        isSideMenuOpen = true;
    }

    private void closeSideMenu() {
        // Slides back by the current width, matching the off-screen position set in onCreate.
        sideMenu.animate()
                .translationX(-sideMenu.getWidth())
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden only after the slide finishes, so the menu stays visible while it
                        // moves out.
                        sideMenu.setVisibility(View.GONE);
                    }
                })
                .start();
        dimOverlay.animate()
                .alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Gone after the fade, so the invisible overlay no longer catches taps on
                        // the chat.
                        dimOverlay.setVisibility(View.GONE);
                    }
                })
                .start();
        isSideMenuOpen = false;
    }

    /**
     * Sends the web search query to DuckDuckGo.
     * Then, it feeds the results to the AI.
     * It streams the AI response and updates:
     * - conversationHistory (the side menu entry for this query), and
     * - the UI for the corresponding chat message (finalAnswerTextView and infoTextView),
     * so that the side menu and the chat session refer to the same data.
     */
    private void sendWebSearchRequest(final String query, final TextView infoTextView, final TextView finalAnswerTextView, final int historyIndex) {
        // The dialog is not cancelable. It is dismissed by the success path at the end of the
        // stream, by postErrorMessage, or by onDestroy when the screen closes first.
        progressDialog.show();
        // Network calls must stay off the main thread on Android, so from here every view change
        // is posted to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Step 1: Query DuckDuckGo.
                    String encodedQuery = URLEncoder.encode(query, "UTF-8");
                    URL searchUrl = new URL(SEARCH_API_URL + encodedQuery);
                    HttpURLConnection searchConnection = (HttpURLConnection) searchUrl.openConnection();
                    searchConnection.setRequestMethod("GET");
                    // Timeouts are in milliseconds: 10 s to connect and 15 s for each read to wait
                    // for data.
                    searchConnection.setConnectTimeout(10000);
                    searchConnection.setReadTimeout(15000);

                    int searchResponseCode = searchConnection.getResponseCode();
                    StringBuilder searchResponse = new StringBuilder();
                    // Any status other than 200 stops the request after showing the code, and no
                    // summary is built.
                    if (searchResponseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(searchConnection.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops the line breaks, so the JSON body is rebuilt as one
                            // line, which the parser accepts.
                            searchResponse.append(line);
                        }
                        reader.close();
                    } else {
                        postErrorMessage("Search HTTP error code: " + searchResponseCode);
                        return;
                    }

                    // Process DuckDuckGo response.
                    JSONObject jsonObject = new JSONObject(searchResponse.toString());
                    StringBuilder searchSummary = new StringBuilder();
                    // The abstract is used when present and non-empty; otherwise up to two related
                    // topics are used, e.g. three topics give the first two, each ending in a
                    // newline.
                    if (jsonObject.has("Abstract") && !jsonObject.getString("Abstract").isEmpty()) {
                        searchSummary.append(jsonObject.getString("Abstract"));
                    } else if (jsonObject.has("RelatedTopics")) {
                        JSONArray topics = jsonObject.getJSONArray("RelatedTopics");
                        for (int i = 0; i < Math.min(2, topics.length()); i++) {
                            // optString yields an empty string for a topic without a Text field,
                            // and such topics are skipped, so fewer than two lines may result.
                            String text = topics.getJSONObject(i).optString("Text");
                            if (!text.isEmpty()) {
                                searchSummary.append(text).append("\n");
                            }
                        }
                    }
                    // Empty when neither field has text; the request still goes on with an empty
                    // results section in the prompt.
                    final String searchSummaryStr = searchSummary.toString();

                    // Update the chat message for the web search summary (but do not update side menu yet).
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            infoTextView.setText("Web Search Results:\n" + searchSummaryStr);
                        }
                    });

                    // Step 2: Build a prompt for the AI.
                    final String prompt = "The user asked: \"" + query + "\".\n" +
                            "Based on the following web search results:\n" + searchSummaryStr + "\n" +
                            "please provide a detailed answer. Explain your reasoning step-by-step and separate your final answer with the delimiter 'Final Answer:'";

                    JSONArray messages = new JSONArray();
                    JSONObject systemMessage = new JSONObject();
                    // The whole prompt, including the user's question, is sent as one system
                    // message.
                    systemMessage.put("role", "system");
                    systemMessage.put("content", prompt);
                    messages.put(systemMessage);

                    JSONObject requestBody = new JSONObject();
                    requestBody.put("model", "gpt-3.5-turbo");
                    requestBody.put("messages", messages);
                    requestBody.put("temperature", 0.7);
                    requestBody.put("max_tokens", 500);
                    // With stream set to true the server replies with a sequence of "data: " event
                    // lines instead of one JSON body.
                    requestBody.put("stream", true);

                    // Step 3: Send the AI request.
                    URL aiUrl = new URL(AI_API_URL);
                    HttpURLConnection aiConnection = (HttpURLConnection) aiUrl.openConnection();
                    aiConnection.setRequestMethod("POST");
                    aiConnection.setRequestProperty("Authorization", "Bearer " + decryptedAiApiKey);
                    aiConnection.setRequestProperty("Content-Type", "application/json");
                    aiConnection.setDoOutput(true);
                    aiConnection.setConnectTimeout(10000);
                    aiConnection.setReadTimeout(15000);

                    // The body is written before the response is read; a status of 400 or more
                    // makes getInputStream throw an IOException, which the catch below turns into
                    // a toast.
                    OutputStream aiOutputStream = aiConnection.getOutputStream();
                    aiOutputStream.write(requestBody.toString().getBytes());
                    aiOutputStream.flush();
                    aiOutputStream.close();

                    BufferedReader aiReader = new BufferedReader(new InputStreamReader(aiConnection.getInputStream()));
                    String streamLine;
                    // Accumulate the full AI response.
                    // A StringBuffer, because the posted updates read it while this thread appends.
                    final StringBuffer fullResponse = new StringBuffer();
                    while ((streamLine = aiReader.readLine()) != null) {
                        // Blank separator lines and anything else not starting with "data: " are
                        // skipped; substring(6) removes exactly those six characters.
                        if (!streamLine.startsWith("data: ")) continue;
                        String jsonData = streamLine.substring(6).trim();
                        // The [DONE] marker ends reading even if the connection stays open.
                        if (jsonData.equals("[DONE]")) break;
                        // Each data line is expected to hold one whole JSON object; one that fails
                        // to parse throws and ends the stream in the catch.
                        JSONObject eventData = new JSONObject(jsonData);
                        JSONArray choices = eventData.getJSONArray("choices");
                        // Chunks with no choices, or whose delta lacks content, add nothing and
                        // post no update.
                        if (choices.length() > 0) {
                            JSONObject delta = choices.getJSONObject(0).getJSONObject("delta");
                            if (delta.has("content")) {
                                String deltaContent = delta.getString("content");
                                fullResponse.append(deltaContent);
                                // Update the UI with the latest AI response.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String currentText = fullResponse.toString();
                                        // For example, "Step 1 … Final Answer: 42" gives reasoning
                                        // "Step 1 …" and answer "42"; until the delimiter streams
                                        // in, everything counts as reasoning.
                                        String[] parts = currentText.split("Final Answer:");
                                        if (parts.length > 0) {
                                            String reasoning = parts[0].trim();
                                            infoTextView.setText("AI Reasoning:\n" + reasoning);
                                        }
                                        if (parts.length > 1) {
                                            String finalAnswer = parts[1].trim();
                                            finalAnswerTextView.setText(finalAnswer);
                                            // Update the sliding menu entry so it matches the chat.
                                            String shortAnswer = finalAnswer.length() > 60 ? finalAnswer.substring(0, 60) + "..." : finalAnswer;
                                            String updatedEntry = "Q: " + query + " | A: " + shortAnswer;
                                            // Overwrites this query's own slot by index; the
                                            // adapter refresh then redraws the side list.
                                            conversationHistory.set(historyIndex, updatedEntry);
                                            historyAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    aiReader.close();

                    // Queued after all chunk updates, so the dialog closes only once the last
                    // posted render has run.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });

                } catch (Exception e) {
                    // Catches encoding, network, HTTP status and JSON parse failures from both
                    // steps and reports them through one toast path.
                    postErrorMessage("Error: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Can be called from the worker thread, since both the dismiss and the toast run in a task
     * posted to the main looper.
     */
    private void postErrorMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(WebSearchActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void loadAndDecryptAiApiKey() {
        // The stored pair from preferences is tried first; the asset file is read only if either
        // value is missing or decryption throws.
        String encryptedKey = PreferencesHelper.getEncryptedAiApiKey(this);
        String iv = PreferencesHelper.getAiApiKeyIv(this);
        if (encryptedKey != null && iv != null) {
            try {
                // Both values are trimmed before decryption, just as the asset path trims its two
                // halves.
                decryptedAiApiKey = KeystoreHelper.decryptUniversal(encryptedKey.trim(), iv.trim());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // Expected to hold the IV and the ciphertext on one line, separated by a colon; only
            // the first line is read.
            InputStream inputStream = getAssets().open("encrypted_ai_api_key.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String combined = reader.readLine();
            reader.close();
            if (combined == null || !combined.contains(":"))
                throw new Exception("Invalid encrypted AI API key format");
            String[] parts = combined.split(":");
            // Exactly two parts are required, e.g. "a:b:c" gives three parts and "a:" gives only
            // one, so both are rejected.
            if (parts.length != 2)
                throw new Exception("Invalid encrypted AI API key format");
            String ivFromFile = parts[0].trim();
            String encryptedText = parts[1].trim();
            decryptedAiApiKey = KeystoreHelper.decryptUniversal(encryptedText, ivFromFile);
            // Saved to preferences only after decryption succeeds, so the next launch takes the
            // first path.
            PreferencesHelper.saveEncryptedAiApiKey(this, encryptedText, ivFromFile);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure here the key stays null, and a long toast tells the user.
            Toast.makeText(this, "Failed to load AI API key: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // --- Chat Adapter ---
    private class ChatMessagesAdapter extends BaseAdapter {
        /**
         * The same list object as messageViews, not a copy, so the activity's edits show after
         * notifyDataSetChanged.
         */
        private List<View> messages;

        public ChatMessagesAdapter(List<View> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift when rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the prebuilt card and ignores convertView, so rows are never recycled and
            // each card keeps the text its request wrote to it.
            return messages.get(position);
        }
    }
}
