/*
 * Runs a chat screen that sends each question to a streaming chat-completions endpoint and shows
 * the reply split into reasoning text and a final answer. onCreate wires the views, loads the API
 * key from saved preferences or a bundled asset, and may auto-send a prompt passed in the Intent.
 * The send handler builds a Q/A view block, adds it to the current conversation and calls
 * sendDeepThinkRequest, whose background thread posts partial text back to the main thread.
 * Conversations live only in memory as lists of those view blocks, kept index-aligned with the
 * side menu's summary strings. A sliding side menu over a dim overlay switches, starts or clears
 * conversations.
 */
package com.example.echoai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeepThinkActivity extends Activity {

    // UI Components for input and chat display
    private EditText messageInput;
    Button sendButton;
    private ListView chatListView;

    // In-memory storage for conversations
    private ArrayList<Conversation> allConversations;
    /**
     * Index into both allConversations and conversationHistory of the conversation being shown; -1
     * means none, and the next send then creates one first.
     */
    private int currentConversationIndex = -1;

    // Adapter for chat messages (each item is a view representing a Q/A block)
    private ChatMessagesAdapter chatAdapter;
    /**
     * Same list object the chat adapter reads, so clearing or refilling it here changes what the
     * ListView shows once notifyDataSetChanged is called.
     */
    private List<View> messageViews;

    // Progress dialog while waiting for chain‑of‑thought responses.
    private ProgressDialog progressDialog;

    // Conversation history for side menu.
    ArrayList<String> conversationHistory;
    ArrayAdapter<String> historyAdapter;
    private ListView conversationHistoryListView;

    // Side menu components.
    private ImageButton burgerButton;
    View dimOverlay;
    LinearLayout sideMenu;
    private Button newConversationButton;
    private Button clearHistoryButton;
    /**
     * Drives the burger toggle; it is set when an open or close animation starts, not when it
     * ends.
     */
    private boolean isSideMenuOpen = false;

    // OpenAI Chat Completions endpoint.
    private static final String API_URL = "https://api.openai.com/v1/chat/completions";
    private static final String OPENAI_MODEL = "gpt-3.5-turbo";

    // API key for DeepThink requests.
    private String decryptedDeepThinkApiKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_think);

        // Initialize main chat UI.
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.sendButton);
        chatListView = findViewById(R.id.chatListView);

        messageViews = new ArrayList<>();
        chatAdapter = new ChatMessagesAdapter(messageViews);
        chatListView.setAdapter(chatAdapter);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Deep thinking...");
        progressDialog.setCancelable(false);

        // allConversations and conversationHistory are added to and cleared together, so a
        // position in the history list is also the index of the matching Conversation.
        allConversations = new ArrayList<>();
        conversationHistory = new ArrayList<>();
        historyAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                conversationHistory);
        conversationHistoryListView = findViewById(R.id.conversationHistoryListView);
        conversationHistoryListView.setAdapter(historyAdapter);
        conversationHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row position doubles as the conversation index because of that
                // alignment; loadConversation ignores positions out of range.
                loadConversation(position);
                closeSideMenu();
            }
        });

        burgerButton = findViewById(R.id.burgerButton);
        dimOverlay    = findViewById(R.id.dimOverlay);
        sideMenu      = findViewById(R.id.sideMenu);
        newConversationButton = findViewById(R.id.newConversationButton);
        clearHistoryButton    = findViewById(R.id.clearHistoryButton);

        // Runs after layout, when getWidth is known; before layout the width is 0 and the menu
        // would not move. Translating by minus its width parks it just left of the visible area.
        sideMenu.post(new Runnable() {
            @Override
            public void run() {
                sideMenu.setTranslationX(-sideMenu.getWidth());
            }
        });
        // The overlay starts hidden so it neither dims nor catches taps until the menu opens.
        dimOverlay.setVisibility(View.GONE);
        burgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSideMenuOpen) {
                    openSideMenu();
                } else {
                    closeSideMenu();
                }
            }
        });
        dimOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSideMenu();
            }
        });
        newConversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewConversation();
                Toast.makeText(DeepThinkActivity.this, "Started new conversation", Toast.LENGTH_SHORT).show();
                closeSideMenu();
            }
        });
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both parallel lists and the index are reset together so their alignment holds;
                // with the index back at -1 the next send starts a fresh conversation.
                allConversations.clear();
                conversationHistory.clear();
                currentConversationIndex = -1;
                historyAdapter.notifyDataSetChanged();
                messageViews.clear();
                chatAdapter.notifyDataSetChanged();
                messageInput.setText("");
                Toast.makeText(DeepThinkActivity.this, "History cleared", Toast.LENGTH_SHORT).show();
                closeSideMenu();
            }
        });

        // Runs before any auto-send, so the key is already set when the delayed click reaches
        // sendDeepThinkRequest.
        loadAndDecryptDeepThinkApiKey();

        // Check for an incoming prompt from the Intent:
        String topic = getIntent().getStringExtra("deepThinkTopic");
        // deepThinkTopic wins; prompt is read only when that extra is absent.
        if (topic == null) {
            topic = getIntent().getStringExtra("prompt");
        }
        if (topic != null && !topic.trim().equals("")) {
            messageInput.setText(topic);
            // The click fires 500 ms later, by which time the send listener registered further
            // down in this same onCreate is in place.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    sendButton.performClick();
                }
            }, 500);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty and is rejected before any conversation or
                // view is created.
                final String userMessage = messageInput.getText().toString().trim();
                if (userMessage.isEmpty()) {
                    Toast.makeText(DeepThinkActivity.this, "Please enter a question.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // No conversation is selected on first use or after clearing, so one is created
                // and becomes current.
                if (currentConversationIndex < 0) {
                    startNewConversation();
                }
                final LinearLayout messageLayout = buildMessageLayout(userMessage);
                Conversation conv = allConversations.get(currentConversationIndex);
                // The block goes into both the conversation's own list and the shown list, keeping
                // them in step for later loadConversation calls.
                conv.messages.add(messageLayout);
                messageViews.add(messageLayout);
                chatAdapter.notifyDataSetChanged();
                // Scrolls to the new block, which is always the last item.
                chatListView.setSelection(chatAdapter.getCount() - 1);
                messageInput.setText("");

                final String initialHistory = "Q: " + userMessage;
                // Replaces the 'Q: ...' placeholder from startNewConversation; the answer preview
                // is appended later by the stream handler.
                conversationHistory.set(currentConversationIndex, initialHistory);
                historyAdapter.notifyDataSetChanged();

                // These tags are set in buildMessageLayout. The stream writes into these exact
                // views, so later text lands in this block even if another conversation is shown
                // by then.
                final TextView thoughtView = messageLayout.findViewWithTag("thoughtView");
                final TextView finalAnswerView = messageLayout.findViewWithTag("finalAnswerView");
                // Copied now so history updates from the stream go to the conversation that asked,
                // even if currentConversationIndex changes meanwhile.
                final int historyIndex = currentConversationIndex;
                sendDeepThinkRequest(userMessage, thoughtView, finalAnswerView, historyIndex);
            }
        });
    }

    /**
     * Adds an empty conversation and its placeholder summary at the same index, makes it current
     * and empties the shown chat; the new Conversation gets its own list, separate from
     * messageViews.
     */
    private void startNewConversation() {
        Conversation newConv = new Conversation("Q: ...", new ArrayList<View>());
        allConversations.add(newConv);
        currentConversationIndex = allConversations.size() - 1;
        conversationHistory.add("Q: ...");
        historyAdapter.notifyDataSetChanged();
        messageViews.clear();
        chatAdapter.notifyDataSetChanged();
        messageInput.setText("");
    }

    /**
     * Shows a stored conversation by copying its view blocks into messageViews; the two lists stay
     * separate, so clearing the shown list leaves the stored one intact.
     */
    private void loadConversation(int index) {
        if (index < 0 || index >= allConversations.size()) return;
        currentConversationIndex = index;
        messageViews.clear();
        messageViews.addAll(allConversations.get(index).messages);
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount() - 1);
    }

    /**
     * Builds one Q/A block: the question text, a tappable reasoning section and an answer area.
     * The two TextViews the stream updates are tagged so the send handler can find them with
     * findViewWithTag. Padding and margin values are raw pixels.
     */
    private LinearLayout buildMessageLayout(String userMessage) {
        LinearLayout msgLayout = new LinearLayout(this);
        msgLayout.setOrientation(LinearLayout.VERTICAL);
        msgLayout.setPadding(16, 16, 16, 16);
        msgLayout.setBackgroundColor(Color.parseColor("#2C2C2C"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 16);
        msgLayout.setLayoutParams(params);

        final TextView questionView = new TextView(this);
        questionView.setText("Q: " + userMessage);
        questionView.setTextColor(Color.WHITE);
        questionView.setTextSize(16);
        questionView.setPadding(0, 0, 0, 8);
        msgLayout.addView(questionView);

        LinearLayout thoughtSection = new LinearLayout(this);
        thoughtSection.setOrientation(LinearLayout.VERTICAL);
        final TextView thoughtToggle = new TextView(this);
        thoughtToggle.setText("Chain-of-Thought");
        thoughtToggle.setTextColor(Color.parseColor("#AAAAAA"));
        thoughtToggle.setTextSize(16);
        thoughtToggle.setPadding(0, 8, 0, 8);
        thoughtToggle.setClickable(true);
        thoughtToggle.setBackgroundColor(Color.parseColor("#2C2C2C"));
        thoughtSection.addView(thoughtToggle);
        final TextView thoughtView = new TextView(this);
        thoughtView.setText("Thinking...");
        thoughtView.setTextColor(Color.parseColor("#AAAAAA"));
        thoughtView.setTypeface(null, Typeface.ITALIC);
        thoughtView.setPadding(0, 0, 0, 8);
        thoughtView.setTag("thoughtView");
        thoughtSection.addView(thoughtView);
        thoughtView.setVisibility(View.VISIBLE);
        thoughtToggle.setOnClickListener(new View.OnClickListener() {
            // Starts true to match the reasoning view being visible at creation; each tap flips it
            // between VISIBLE and GONE, and GONE also frees its space in the block.
            private boolean expanded = true;
            public void onClick(View v) {
                expanded = !expanded;
                thoughtView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            }
        });
        msgLayout.addView(thoughtSection);

        final TextView finalAnswerView = new TextView(this);
        finalAnswerView.setText("Final answer will appear here...");
        finalAnswerView.setTextColor(Color.WHITE);
        finalAnswerView.setTextSize(18);
        finalAnswerView.setTag("finalAnswerView");
        msgLayout.addView(finalAnswerView);

        return msgLayout;
    }

    /**
     * Makes the menu visible before animating because closeSideMenu leaves it GONE; the overlay
     * alpha is reset to 0 so it fades in from clear on every open.
     */
    private void openSideMenu() {
        sideMenu.setVisibility(View.VISIBLE);
        sideMenu.animate()
                .translationX(0)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        dimOverlay.setVisibility(View.VISIBLE);
        dimOverlay.setAlpha(0f);
        dimOverlay.animate().alpha(1f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        isSideMenuOpen = true;
    }

    /**
     * Slides the menu back by its current width and fades the overlay, hiding each only in its end
     * action so both stay drawn while moving. The flag is cleared at once, so a burger tap during
     * the slide opens the menu again.
     */
    private void closeSideMenu() {
        sideMenu.animate()
                .translationX(-sideMenu.getWidth())
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    public void run() {
                        sideMenu.setVisibility(View.GONE);
                    }
                })
                .start();
        dimOverlay.animate().alpha(0f)
                .setDuration(300)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(new Runnable() {
                    public void run() {
                        dimOverlay.setVisibility(View.GONE);
                    }
                })
                .start();
        isSideMenuOpen = false;
    }

    /**
     * Sends a DeepThink (chain‑of‑thought) request using streaming responses from
     * the Chat Completions endpoint. The prompt includes a delimiter ("Final Answer:")
     * so that the response can be split into two parts:
     *   1. Internal chain-of-thought.
     *   2. The final answer.
     */
    private void sendDeepThinkRequest(final String userMessage,
                                      final TextView thoughtView,
                                      final TextView finalAnswerView,
                                      final int historyIndex) {
        // Without a key the request stops here and no dialog is shown.
        if (decryptedDeepThinkApiKey == null || decryptedDeepThinkApiKey.isEmpty()) {
            Toast.makeText(this, "API key not available", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog cannot be cancelled by the user. It is dismissed by the success post at the
        // end of the stream, by postErrorMessage, or by onDestroy when the screen closes first.
        progressDialog.show();
        // Network work runs off the main thread; every UI change from this thread goes through a
        // main-looper Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // System prompt for chain‑of‑thought reasoning.
                    String systemPrompt = "The user is asking: \"" + userMessage + "\". " +
                            "First, carefully review the question to understand its context and key elements. " +
                            "Then, consider different perspectives and identify relevant information. " +
                            "Contemplate pros and cons and weigh possible counterarguments. " +
                            "After synthesizing all this information, build your internal reasoning step by step. " +
                            "Finally, once fully considered, provide a final answer. " +
                            "Describe your internal thought process in a narrative, step-by-step style and separate your final answer with the delimiter 'Final Answer:'\n\n" +
                            "Question: " + userMessage;
                    JSONArray messagesArray = new JSONArray();
                    JSONObject systemMessage = new JSONObject();
                    systemMessage.put("role", "system");
                    systemMessage.put("content", systemPrompt);
                    messagesArray.put(systemMessage);

                    JSONObject requestBody = new JSONObject();
                    requestBody.put("model", OPENAI_MODEL);
                    requestBody.put("messages", messagesArray);
                    requestBody.put("temperature", 0.7);
                    // Caps the reply length in tokens; reasoning and answer share this one budget.
                    requestBody.put("max_tokens", 700);
                    // Enable streaming
                    requestBody.put("stream", true);

                    URL url = new URL(API_URL);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Authorization", "Bearer " + decryptedDeepThinkApiKey);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    // The read timeout applies to each read, so a pause of more than 15 seconds
                    // between streamed chunks throws and ends in postErrorMessage.
                    conn.setReadTimeout(15000);

                    OutputStream os = conn.getOutputStream();
                    // getBytes uses the platform default charset, which is UTF-8 on Android.
                    os.write(requestBody.toString().getBytes());
                    os.flush();
                    os.close();

                    // For an HTTP error status this throws, so a rejected request surfaces through
                    // the catch block as a toast.
                    InputStream is = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    final StringBuilder fullResponse = new StringBuilder();

                    // Process streaming responses (each chunk prefixed with "data: ")
                    while ((line = reader.readLine()) != null) {
                        // Server-sent events: payload lines start with 'data: ', while blank
                        // separator lines and other fields fail this test and are skipped.
                        if (line.startsWith("data: ")) {
                            String dataLine = line.substring("data: ".length()).trim();
                            // The literal [DONE] marks the end of the stream and is not JSON, so
                            // it must be checked before parsing.
                            if (dataLine.equals("[DONE]")) {
                                break;
                            }
                            JSONObject eventJson = new JSONObject(dataLine);
                            JSONArray choices = eventJson.getJSONArray("choices");
                            if (choices.length() > 0) {
                                JSONObject choice = choices.getJSONObject(0);
                                JSONObject delta = choice.getJSONObject("delta");
                                // Events whose delta carries no content add nothing and post no UI
                                // update.
                                if (delta.has("content")) {
                                    String chunk = delta.getString("content");
                                    fullResponse.append(chunk);
                                    // Update UI with the partial streamed response.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String fullText = fullResponse.toString();
                                            // Example: 'Step 1... Final Answer: Paris' splits into
                                            // 'Step 1... ' and ' Paris', shown trimmed as
                                            // reasoning and answer. Until the delimiter arrives
                                            // there is one part and only the reasoning view
                                            // changes; split drops trailing empty strings, so text
                                            // ending right at the delimiter also gives one part.
                                            String[] parts = fullText.split("Final Answer:");
                                            if (parts.length > 0) {
                                                thoughtView.setText(parts[0].trim());
                                            }
                                            if (parts.length > 1) {
                                                String finalPart = parts[1].trim();
                                                finalAnswerView.setText(finalPart);
                                                // A 75-character answer becomes its first 60
                                                // characters plus '...', 63 in all; one of 60
                                                // characters or fewer is kept whole.
                                                String preview = finalPart.length() > 60 ? finalPart.substring(0, 60) + "..." : finalPart;
                                                String historyText = "Q: " + userMessage + " | A: " + preview;
                                                conversationHistory.set(historyIndex, historyText);
                                                historyAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    reader.close();
                    // Reached after [DONE] or end of stream; success closes the dialog here, while
                    // failures close it through postErrorMessage.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    postErrorMessage("Error: " + e.getMessage());
                }
            }
        }).start();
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
     * Callable from any thread, since the dismiss and the toast are posted to the main looper.
     */
    private void postErrorMessage(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                Toast.makeText(DeepThinkActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Tries the encrypted key and IV saved in preferences first and returns on success. If either
     * is missing or decryption throws, it reads the first line of a bundled asset, decrypts that,
     * and saves it to preferences so the next launch takes the first path. Any failure leaves the
     * key null, which makes sendDeepThinkRequest refuse to send.
     */
    private void loadAndDecryptDeepThinkApiKey() {
        String encryptedKey = PreferencesHelper.getEncryptedDeepThinkApiKey(this);
        String keyIv = PreferencesHelper.getDeepThinkApiKeyIv(this);
        if (encryptedKey != null && keyIv != null) {
            try {
                decryptedDeepThinkApiKey = KeystoreHelper.decryptUniversal(encryptedKey.trim(), keyIv.trim());
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            InputStream is = getAssets().open("encrypted_deep_think_api_key.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = reader.readLine();
            reader.close();
            // The line must hold one colon-separated pair, IV first then ciphertext: 'X:Y' gives
            // IV 'X' and ciphertext 'Y', while 'X:Y:Z' yields three parts and is rejected.
            if (line == null || !line.contains(":")) {
                throw new Exception("Invalid encrypted DeepThink API key format");
            }
            String[] parts = line.split(":");
            if (parts.length != 2) {
                throw new Exception("Invalid encrypted DeepThink API key format");
            }
            String iv = parts[0].trim();
            String ciphertext = parts[1].trim();
            decryptedDeepThinkApiKey = KeystoreHelper.decryptUniversal(ciphertext, iv);
            // Saves ciphertext and IV as the two values the preference reads at the top of this
            // method fetch back.
            PreferencesHelper.saveEncryptedDeepThinkApiKey(this, ciphertext, iv);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Failed to load DeepThink API key: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    // Adapter for chat messages in the main chat interface.
    private class ChatMessagesAdapter extends BaseAdapter {
        private List<View> messages;
        ChatMessagesAdapter(List<View> messages) {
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
            // Ids are plain positions, so they shift whenever the list is cleared or refilled.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Returns the stored view itself and ignores convertView, because each item is a live
            // Q/A block the stream may still be writing into; recycling would move that content
            // between rows.
            return messages.get(position);
        }
    }

    // Adapter for chat conversation (using ChatMessage).
    public class ChatAdapter extends BaseAdapter {
        private final Context context;
        private final List<ChatMessage> messages;
        public ChatAdapter(Context context, List<ChatMessage> messages) {
            this.context = context;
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
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChatMessage message = messages.get(position);
            if (message.isImage()) {
                // The tag records which layout a view was inflated from, so a recycled text row is
                // never reused for an image or the reverse.
                if (convertView == null || !"image".equals(convertView.getTag())) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_info, parent, false);
                    convertView.setTag("image");
                }
                ImageView imageView = convertView.findViewById(R.id.resultImageView);
                // Each bind starts a new download, so a row scrolled back into view fetches its
                // image again.
                loadImageFromURL(message.getImageUrl(), imageView);
            } else {
                if (convertView == null || !"text".equals(convertView.getTag())) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.activity_memory, parent, false);
                    convertView.setTag("text");
                }
                TextView textView = convertView.findViewById(R.id.messageText);
                textView.setText(message.getText());
            }
            return convertView;
        }
        private void loadImageFromURL(final String urlString, final ImageView imageView) {
            // Downloads on a new thread and posts the decoded bitmap through the ImageView so
            // setImageBitmap runs on the main thread; if decodeStream returns null the image is
            // cleared, and exceptions are only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        final Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Holds either text or an image URL: the three-argument constructor makes a text message with
     * no URL, the two-argument one an image with null text, and ChatAdapter.getView branches on
     * isImage.
     */
    public class ChatMessage {
        private final String text;
        private final boolean isUser;
        private final String inputMode;
        private final boolean isImage;
        private final String imageUrl;
        public ChatMessage(String text, boolean isUser, String inputMode) {
            this.text = text;
            this.isUser = isUser;
            this.inputMode = inputMode;
            this.isImage = false;
            this.imageUrl = null;
        }
        public ChatMessage(String imageUrl, boolean isUser) {
            this.text = null;
            this.isUser = isUser;
            this.inputMode = null;
            this.isImage = true;
            this.imageUrl = imageUrl;
        }
        public String getText() { return text; }
        public boolean isUser() { return isUser; }
        public String getInputMode() { return inputMode; }
        public boolean isImage() { return isImage; }
        public String getImageUrl() { return imageUrl; }
    }

    /**
     * One conversation's summary string and the Q/A view blocks built for it; the blocks are the
     * same View objects put in the chat, so reloading a conversation shows them as last updated,
     * including text streamed in while another conversation was shown.
     */
    private static class Conversation {
        String summary;
        List<View> messages;
        Conversation(String summary, List<View> messages) {
            this.summary = summary;
            this.messages = messages;
        }
    }
}
