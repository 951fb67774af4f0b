/*
 * Runs the main chat screen. Typed text, the four prompt buttons, long-press actions and
 * broadcasts from other screens all feed sendUserInput, which sends the text to one of four
 * places: a canned reply, another activity, the ImageGen service, or a background request to the
 * OpenAI chat completions endpoint. Replies come back to the main thread and are typed into the
 * list one segment at a time by animateSegments. The current chat (chatMessages, shown through
 * chatAdapter) and the archived chats (conversationSessions, shown through historyAdapter) are
 * stored as JSON strings in one SharedPreferences file, together with the saved memory facts. The
 * API keys are decrypted in onResume, and any question that arrives before a key is ready waits in
 * a 500 ms retry loop.
 */
package com.example.echoai;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Activity {

    // Constants for SharedPreferences memory
    private static final String MEMORY_PREFS = "EchoAI_Memory";
    /**
     * Every chat request in this class posts its JSON body here: memory extraction, normal replies
     * and topic titles. Each call opens a new HttpURLConnection with a Bearer header.
     */
    private static final String API_URL = "https://api.openai.com/v1/chat/completions";
    private static final String OCR_API_URL = "https://api.ocr.space/parse/image";

    private static final int MAX_HISTORY_MESSAGES = 20;

    // Last input flag for voice logic
    boolean lastInputWasVoice = false;

    // UI Elements
    private ImageButton burgerButton, voiceButton, moreOptionsButton,
            visionButton, deepThinkButton, webSearchButton,
            exploreEchoAIButton;
    /**
     * Backs the visible conversation. Nearly every change to chatMessages is followed by a posted
     * setSelection(count - 1), so the newest row stays in view.
     */
    ListView chatListView;
    private ListView conversationHistoryListView;
    private EditText messageInput;
    private Button sendButton;
    private Button newConversationButton;
    private Button clearHistoryButton;
    /**
     * Passed to chatListView.setEmptyView, so the list shows this container in place of the rows
     * whenever the adapter has no rows.
     */
    LinearLayout emptyChatContainer;
    View sideMenu; // Sliding menu root container
    View dimOverlay; // Dim overlay on the main page

    // Chat adapters
    ChatAdapter chatAdapter;
    /**
     * Holds the same list object as conversationSessions. Any add, clear or topic change on that
     * list needs notifyDataSetChanged before the side menu shows it.
     */
    ConversationHistoryAdapter historyAdapter;

    // Conversation data
    List<ChatMessage> chatMessages;
    /**
     * Archived chats in the order they were saved. A position in the history ListView is used
     * directly as an index into this list, so the two must stay one to one.
     */
    List<ConversationSession> conversationSessions;

    // API key for OpenAI (decrypted)
    String decryptedApiKey = null;

    // Permissions
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;

    /**
     * Request code passed with the gallery pick. onActivityResult acts only on results that carry
     * this value.
     */
    private static final int REQUEST_CODE_GALLERY = 1001;

    // ProgressDialog for loading states
    ProgressDialog progressDialog;
    /**
     * Made visible by imageGenStartedReceiver and hidden again by imageGenReceiver when any result
     * arrives, whether or not it carries a URL.
     */
    ProgressBar imageLoadingSpinner;

    /**
     * Built in onCreate with no init listener, used by speakReceiver, and released with shutdown
     * in onDestroy.
     */
    private TextToSpeech tts;

    /**
     * Set by the load method on each onResume. It keeps its old value, null at first, when both
     * the stored copy and the asset copy fail.
     */
    private String decryptedOcrApiKey = null;
    /**
     * Filled the same way as decryptedOcrApiKey, from its own preference entries or its own asset
     * file.
     */
    private String decryptedCloudVisionApiKey = null;

    private Camera mCamera;

    public class WebAppInterface {
        Context mContext;
        WebView mWebView;

        public WebAppInterface(Context context, WebView webView) {
            mContext = context;
            mWebView = webView;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Only writes the text to AppLogger under the MainActivity tag; nothing is displayed.
            AppLogger.log("MainActivity", "WebAppInterface: " + toast);
        }

        @JavascriptInterface
        public void setHeight(String heightString) {
            // Parses the height in pixels on the bridge thread. A value that is not a whole
            // number, such as "12.5" or "", throws NumberFormatException, so the view keeps its
            // current height.
            try {
                final int height = Integer.parseInt(heightString);
                // Layout params may only be changed on the main thread, so the change is posted
                // there from the bridge thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams params = mWebView.getLayoutParams();
                        // Changes the params object the view already holds, so requestLayout alone
                        // is enough to apply the new height.
                        params.height = height;
                        mWebView.requestLayout();
                    }
                });
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Once a page has finished loading, asks the page for its scroll height and resizes the
     * WebView to fit its content, up to 80% of the display height.
     */
    private class WebViewClientWithDynamicHeight extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, String url) {
            // evaluateJavascript returns the result as a JSON-encoded string on the main thread,
            // for example "1234", or "null" when there is no body.
            view.evaluateJavascript("document.body.scrollHeight", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    try {
                        // Removes every character that is not a digit before parsing. A result of
                        // "null" becomes the empty string, parseInt throws, and the catch below
                        // logs the error and leaves the height unchanged.
                        int height = Integer.parseInt(value.replaceAll("[^0-9]", ""));
                        // The cap comes from the metrics of the whole display, not this window. On
                        // a display 2000 px tall the cap is 1600, so a page that reports 2500 gets
                        // a height of 1600.
                        int maxHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.8);
                        height = Math.min(height, maxHeight);
                        ViewGroup.LayoutParams l = view.getLayoutParams();
                        l.height = height;
                        view.setLayoutParams(l);
                        view.requestLayout();
                        debugLog("Adjusted WebView height: " + height);
                    } catch (Exception e) {
                        debugLog("Error adjusting height: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * One archived chat: when it was saved, a snapshot of its messages, and a topic that arrives
     * later from a background request. The constructor is private, so only MainActivity code
     * creates sessions, in readConversationSessions and saveCurrentConversationToHistory.
     */
    static class ConversationSession {
        private long timestamp;
        private List<ChatMessage> messages;
        private String topic;

        private ConversationSession() {
        }

        public long getTimestamp() {
            return timestamp;
        }
        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
        public List<ChatMessage> getMessages() {
            return messages;
        }
        public void setMessages(List<ChatMessage> messages) {
            this.messages = messages;
        }
        public String getTopic() {
            return topic;
        }
        public void setTopic(String topic) {
            this.topic = topic;
        }
        /**
         * Uses the topic whenever it is set and not empty. Otherwise it formats the timestamp in
         * the default time zone, with US month names, as month, day, year, hours and minutes. Both
         * a topic still pending (null) and one read back as "" show the date instead.
         */
        public String getTitle() {
            if (topic != null && !topic.isEmpty()) {
                return topic;
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.US);
                return sdf.format(new Date(timestamp));
            }
        }
    }

    /**
     * List adapter for the side menu's saved chats. It holds the caller's list without copying it,
     * and the item id is simply the position.
     */
    public class ConversationHistoryAdapter extends BaseAdapter {
        private final Context context;
        private final List<ConversationSession> sessions;

        public ConversationHistoryAdapter(Context context, List<ConversationSession> sessions) {
            this.context = context;
            this.sessions = sessions;
        }

        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Builds a new TextView only when there is no view to recycle. Padding is in raw
            // pixels, and the text size of 18 is in scaled pixels. A recycled view is cast
            // straight to TextView, which works because this adapter creates every view it is
            // given back.
            if (convertView == null) {
                textView = new TextView(context);
                textView.setPadding(16, 16, 16, 16);
                textView.setTextSize(18);
                textView.setTextColor(Color.WHITE);
            } else {
                textView = (TextView) convertView;
            }
            ConversationSession session = sessions.get(position);
            textView.setText(session.getTitle());
            return textView;
        }
    }

    /**
     * A piece of a reply, either plain text or the contents of a ``` fence.
     * splitMessageIntoSegments builds these and animateSegments shows them one after another.
     */
    static class MessageSegment {
        String text;
        boolean isCode;
        MessageSegment(String text, boolean isCode) {
            this.text = text;
            this.isCode = isCode;
        }
    }

    /**
     * Sends every message to AppLogger under the "MainActivity" tag.
     */
    void debugLog(String msg) {
        AppLogger.log("MainActivity", msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);

        debugLog("onCreate: Setting up UI...");

        imageLoadingSpinner = findViewById(R.id.imageLoadingSpinner);
        // Stays hidden until imageGenStartedReceiver reports that an image request has begun.
        imageLoadingSpinner.setVisibility(View.GONE);

        // From API 23 on, microphone access must be requested at run time. Before that it is
        // granted at install. The answer arrives in onRequestPermissionsResult, and the rest of
        // onCreate goes on without waiting for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO_PERMISSION);
            }
        }

        // One shared dialog that cannot be cancelled. sendToOpenAI shows it, and it is dismissed
        // by the reply handler, by postErrorMessage and by onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing...");
        progressDialog.setCancelable(false);

        // Each action string maps to a single receiver and must exactly match the string its
        // sender uses. onDestroy unregisters all six.
        registerAppReceiver(voiceRecognitionReceiver, new IntentFilter("VOICE_RECOGNIZED"));
        registerAppReceiver(imageGenReceiver, new IntentFilter("OPENAI_IMAGE_GENERATED"));
        registerAppReceiver(imageGenStartedReceiver, new IntentFilter("OPENAI_IMAGE_GENERATION_STARTED"));
        registerAppReceiver(visionTextReceiver, new IntentFilter("VISION_TEXT_EXTRACTED"));
        registerAppReceiver(visionImageReceiver, new IntentFilter("VISION_IMAGE_CAPTURED"));
        registerAppReceiver(mainChatResultReceiver, new IntentFilter("VOICE_RESULT_FOR_MAIN_CHAT"));

        sideMenu = findViewById(R.id.sideMenu);
        burgerButton = findViewById(R.id.burgerButton);
        chatListView = findViewById(R.id.chatListView);
        messageInput = findViewById(R.id.messageInput);
        sendButton = findViewById(R.id.sendButton);
        voiceButton = findViewById(R.id.voiceButton);
        // Opens the voice screen. Spoken results come back through the receivers registered above,
        // not as an activity result.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, VoiceActivity.class);
                startActivity(intent);
            }
        });
        visionButton = findViewById(R.id.visionButton);
        moreOptionsButton = findViewById(R.id.moreOptionsButton);
        deepThinkButton = findViewById(R.id.deepThinkButton);
        webSearchButton = findViewById(R.id.webSearchButton);
        exploreEchoAIButton = findViewById(R.id.exploreEchoAIButton);
        conversationHistoryListView = findViewById(R.id.conversationHistoryListView);
        newConversationButton = findViewById(R.id.newConversationButton);
        clearHistoryButton = findViewById(R.id.clearHistoryButton);
        emptyChatContainer = findViewById(R.id.emptyChatContainer);

        chatListView.setEmptyView(emptyChatContainer);
        // Both listeners are given the activity itself, so they can reach its fields and methods.
        messageInput.setOnFocusChangeListener(new InputFocusListener(this));
        messageInput.setOnTouchListener(new InputTouchListener(this));

        Button promptHello = findViewById(R.id.promptHello);
        Button promptJoke = findViewById(R.id.promptJoke);
        Button promptCapabilities = findViewById(R.id.promptCapabilities);
        Button promptHelp = findViewById(R.id.promptHelp);

        // Each prompt button adds its fixed question as a user row and sends it through
        // sendUserInput, just like typed text. Unlike sendMessageFromInput, it skips the
        // memory-fact check.
        promptHello.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = "Hello";
                addMessage(question, true, "text");
                sendUserInput(question);
            }
        });
        promptJoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = "Tell me a joke";
                addMessage(question, true, "text");
                sendUserInput(question);
            }
        });
        promptCapabilities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = "What are your capabilities?";
                addMessage(question, true, "text");
                sendUserInput(question);
            }
        });
        promptHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String question = "Help me with something";
                addMessage(question, true, "text");
                sendUserInput(question);
            }
        });

        dimOverlay = findViewById(R.id.dimOverlay);
        // A tap anywhere on the dimmed area closes the side menu.
        dimOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSideMenu();
            }
        });

        // Together, these keep the newest row pinned to the bottom of the list and scroll to it
        // whenever the data changes.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatListView.setStackFromBottom(true);
        // When the list gets shorter, for example when the keyboard opens and bottom drops from
        // 1800 to 1000, the last row is selected again. The selection is posted so that it runs
        // after the new layout is done.
        chatListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.setSelection(chatAdapter.getCount() - 1);
                        }
                    });
                }
            }
        });

        burgerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSideMenu();
            }
        });
        visionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, VisionActivity.class);
                startActivity(intent);
            }
        });
        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreOptionsMenu(v);
            }
        });
        deepThinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, DeepThinkActivity.class);
                startActivity(intent);
            }
        });
        webSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, WebSearchActivity.class);
                startActivity(intent);
            }
        });
        exploreEchoAIButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ExploreActivity.class);
                startActivity(intent);
            }
        });
        newConversationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNewConversation();
            }
        });
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearConversationHistory();
            }
        });
        Button memoryButton = findViewById(R.id.memoryButton);
        memoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MemoryActivity.class);
                startActivity(intent);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageFromInput();
            }
        });
        // Returns true to consume the long press, so no ordinary item click follows it.
        chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                handleMessageLongClick(position);
                return true;
            }
        });

        // The list and its adapter must exist before loadConversationHistory runs below, because
        // that method clears and refills this list and then notifies this adapter.
        chatMessages = new ArrayList<ChatMessage>();
        chatAdapter = new ChatAdapter(this, chatMessages);
        chatListView.setAdapter(chatAdapter);

        conversationSessions = new ArrayList<ConversationSession>();
        historyAdapter = new ConversationHistoryAdapter(this, conversationSessions);
        conversationHistoryListView = findViewById(R.id.conversationHistoryListView);
        // Shares conversationSessions with historyAdapter, so loadConversationSessions only has to
        // fill the list and notify.
        conversationHistoryListView.setAdapter(historyAdapter);

        // Loads the current chat first, then the archived sessions. Both read the same preferences
        // file.
        loadConversationHistory();
        loadConversationSessions();

        conversationHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is used directly as an index. Only the session's timestamp is
                // passed on; ConversationActivity reads the sessions from storage itself.
                ConversationSession session = conversationSessions.get(position);
                Intent intent = new Intent(MainActivity.this, ConversationActivity.class);
                intent.putExtra("conversation_timestamp", session.getTimestamp());
                startActivity(intent);
            }
        });

        debugLog("UI setup complete.");

        // A question handed over by whatever started this screen. Null and blank values are
        // ignored; anything else goes through processIncomingPromptDelayed, so that it waits for
        // the API key.
        String userQuestion = getIntent().getStringExtra("userQuestion");
        if (userQuestion != null && !userQuestion.trim().equals("")) {
            processIncomingPromptDelayed(userQuestion);
            // Removes the extra from this Intent object, so later reads of getIntent() in this
            // instance no longer see the question.
            getIntent().removeExtra("userQuestion");
        }

        // Speaks SPEAK_RESPONSE texts while this screen is in front (onResume to onPause).
        tts = new TextToSpeech(this, null);

        // Check for updates
        new UpdateManager(this).checkForUpdate();
    }

    /**
     * Keys are read each time the screen comes to the front, so a key stored on the Developer
     * screen is used by the messages waiting in the retry loops.
     */
    @Override
    protected void onResume() {
        // The three key loads run on the main thread and finish before any posted retry check
        // runs.
        super.onResume();
        loadAndDecryptApiKey();
        loadAndDecryptOcrApiKey();
        loadAndDecryptCloudVisionApiKey();
        // Unregistered in onPause. Each register must be matched by exactly one unregister,
        // because unregistering a receiver that is not registered throws IllegalArgumentException.
        registerAppReceiver(speakReceiver, new IntentFilter("SPEAK_RESPONSE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine. speakReceiver is already unregistered by now, because
        // onPause runs first.
        tts.shutdown();
        // Closed with the screen, so a reply still on its way finds it already dismissed.
        progressDialog.dismiss();
        // These six calls match the six registrations in onCreate, one for one.
        unregisterReceiver(voiceRecognitionReceiver);
        unregisterReceiver(imageGenReceiver);
        unregisterReceiver(imageGenStartedReceiver);
        unregisterReceiver(visionTextReceiver);
        unregisterReceiver(visionImageReceiver);
        unregisterReceiver(mainChatResultReceiver);
    }

    /**
     * On API 33 and later, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
     * Earlier versions have no such flag and use the plain overload.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Shows a dialog with Update and Later buttons. It cannot be cancelled, so Back and outside
     * taps do nothing and only the two buttons close it.
     */
    public void showInAppUpdateDialog() {
        debugLog("Displaying in-app update dialog...");
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.activity_in_app_update, null);

        // Apply a custom dark theme via style resource.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkUpdateDialogTheme);
        builder.setView(dialogView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        Button updateButton = dialogView.findViewById(R.id.updateButton);
        Button laterButton = dialogView.findViewById(R.id.laterButton);

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("User selected Update. Redirecting to Play Store.");
                // The market scheme with this app's own package name opens its store listing.
                // finish then closes this screen after the store has been launched.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                debugLog("User selected Later. Closing update dialog.");
                dialog.dismiss();
            }
        });

        dialog.show();
        debugLog("In-app update dialog displayed.");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                debugLog("RECORD_AUDIO permission granted.");
                AppLogger.log("MainActivity", "RECORD_AUDIO permission granted.");
            } else {
                AppLogger.log("MainActivity", "RECORD_AUDIO permission is required for voice features.");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Waits for decryptedApiKey before sending the question. onCreate calls this before
     * loadAndDecryptApiKey, but the first check runs at least 500 ms later on the main looper,
     * after onResume has run. By then the synchronous key load has already run.
     */
    private void processIncomingPromptDelayed(String userQuestion) {
        // A dialog of its own, separate from the shared progressDialog that sendToOpenAI shows
        // next.
        ProgressDialog loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading API key...");
        // Back closes the dialog, so a key that never loads does not block the screen; the
        // question still goes out once a key is stored, as on the Developer screen.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        // A Handler built with no argument uses the looper of the calling thread. Here that is the
        // main thread, so every check runs in order with the UI.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polls every 500 ms for as long as the key is null or empty. Unless Back closed
                // it, the dialog is dismissed on the branch that sends the question.
                if (decryptedApiKey == null || decryptedApiKey.isEmpty()) {
                    // Posts this same Runnable again, so the check repeats every 500 ms. For
                    // example, with a key loaded in onResume, the first check at 500 ms sends the
                    // question and the loop ends.
                    handler.postDelayed(this, 500);
                } else {
                    loadingDialog.dismiss();
                    // The question is shown only once the key is available, then routed like typed
                    // text.
                    addMessage(userQuestion, true, "text");
                    sendUserInput(userQuestion);
                }
            }
        }, 500);
    }

    /**
     * Tries two sources in turn. First come the encrypted key and IV in preferences. If either is
     * missing, or decryption throws, the first line of the asset file is read, with the IV before
     * the colon and the encrypted key after it. An asset key that decrypts is written back to
     * preferences, so later calls take the first path. The field is never cleared beforehand, so a
     * failure keeps whatever value it held.
     */
    private void loadAndDecryptApiKey() {
        String encryptedKey = PreferencesHelper.getEncryptedApiKey(this);
        String iv = PreferencesHelper.getApiKeyIv(this);

        if (encryptedKey != null && iv != null) {
            try {
                // Whitespace around the stored values is trimmed before decryption. A failure is
                // only printed, and the code falls through to the asset file.
                decryptedApiKey = KeystoreHelper.decryptUniversal(encryptedKey.trim(), iv.trim());
                AppLogger.log("MainActivity", "API key decrypted from storage");
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            InputStream is = getAssets().open("encrypted_api_key.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String fileLine = reader.readLine();
            reader.close();

            // Takes a line with exactly one colon. The line "a:b" splits into two parts and is
            // used, while a line with a second colon splits into three parts and goes to the
            // format exception, as does a missing or colon-free line.
            if (fileLine != null && fileLine.contains(":")) {
                String[] parts = fileLine.split(":");

                if (parts.length == 2) {
                    String fileIv = parts[0].trim();
                    String fileEncryptedKey = parts[1].trim();

                    decryptedApiKey = KeystoreHelper.decryptUniversal(fileEncryptedKey, fileIv);

                    // Stores the values exactly as they were read from the file, which the
                    // stored-key path above will read next time.
                    PreferencesHelper.saveEncryptedApiKey(this, fileEncryptedKey, fileIv);
                    AppLogger.log("MainActivity", "API key decrypted from encrypted file");
                } else {
                    throw new Exception("Invalid encrypted API key format");
                }
            } else {
                throw new Exception("Invalid encrypted API key format");
            }
        } catch (Exception e) {
            // Any failure leaves decryptedApiKey null, which keeps sendToOpenAI and
            // processIncomingPromptDelayed in their 500 ms retry loops until onResume loads a key.
            e.printStackTrace();
            AppLogger.log("MainActivity", "Failed to load API key: " + e.getMessage());
        }
    }

    /**
     * Loads the OCR key with the same two-step order as loadAndDecryptApiKey, using its own
     * preference entries and its own asset file.
     */
    private void loadAndDecryptOcrApiKey() {
        String encryptedOcrKey = PreferencesHelper.getEncryptedOcrApiKey(this);
        String ocrIv = PreferencesHelper.getOcrApiKeyIv(this);
        if (encryptedOcrKey != null && ocrIv != null) {
            try {
                decryptedOcrApiKey = KeystoreHelper.decryptUniversal(encryptedOcrKey.trim(), ocrIv.trim());
                AppLogger.log("MainActivity", "OCR API key decrypted from storage");
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            InputStream is = getAssets().open("encrypted_ocr_api_key.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String fileLine = reader.readLine();
            reader.close();

            // Follows the same single-colon rule as the chat key: the IV comes first and any other
            // shape throws.
            if (fileLine != null && fileLine.contains(":")) {
                String[] parts = fileLine.split(":");

                if (parts.length == 2) {
                    String fileIv = parts[0].trim();
                    String fileEncryptedKey = parts[1].trim();
                    decryptedOcrApiKey = KeystoreHelper.decryptUniversal(fileEncryptedKey, fileIv);
                    PreferencesHelper.saveEncryptedOcrApiKey(this, fileEncryptedKey, fileIv);
                    AppLogger.log("MainActivity", "OCR API key decrypted from encrypted file");
                } else {
                    throw new Exception("Invalid encrypted OCR API key format");
                }
            } else {
                throw new Exception("Invalid encrypted OCR API key format");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("MainActivity", "Failed to load OCR API key: " + e.getMessage());
        }
    }

    /**
     * Loads the Cloud Vision key the same way, first from preferences, then from its asset file,
     * saving the asset copy on success.
     */
    private void loadAndDecryptCloudVisionApiKey() {
        String encryptedKey = PreferencesHelper.getEncryptedCloudVisionApiKey(this);
        String iv = PreferencesHelper.getCloudVisionApiKeyIv(this);
        if (encryptedKey != null && iv != null) {
            try {
                decryptedCloudVisionApiKey = KeystoreHelper.decryptUniversal(encryptedKey.trim(), iv.trim());
                AppLogger.log("MainActivity", "Cloud Vision API key decrypted from storage");
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            InputStream is = getAssets().open("encrypted_cloud_vision_api_key.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String fileLine = reader.readLine();
            reader.close();

            if (fileLine != null && fileLine.contains(":")) {
                String[] parts = fileLine.split(":");
                if (parts.length == 2) {
                    String fileIv = parts[0].trim();
                    String fileEncryptedKey = parts[1].trim();
                    decryptedCloudVisionApiKey = KeystoreHelper.decryptUniversal(fileEncryptedKey, fileIv);
                    PreferencesHelper.saveEncryptedCloudVisionApiKey(this, fileEncryptedKey, fileIv);
                    AppLogger.log("MainActivity", "Cloud Vision API key decrypted from encrypted file");
                } else {
                    throw new Exception("Invalid encrypted Cloud Vision API key format");
                }
            } else {
                throw new Exception("Invalid encrypted Cloud Vision API key format");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("MainActivity", "Failed to load Cloud Vision API key: " + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri != null) {
                Intent intent = new Intent(MainActivity.this, VisionActivity.class);
                // The content URI is passed as a string extra. VisionActivity, not this screen,
                // opens and reads the image.
                intent.putExtra("ocrImageUri", imageUri.toString());
                startActivity(intent);
                AppLogger.log("MainActivity", "Launching VisionActivity for OCR with URI: " + imageUri);
            }
        }
    }

    private final BroadcastReceiver voiceResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String voiceInput = intent.getStringExtra("spokenText");

            if (voiceInput != null && !voiceInput.trim().isEmpty()) {
                String trimmedInput = voiceInput.trim();
                addMessage(trimmedInput, true, "voice");
                // Set before sendUserInput, so replies given at once, such as the canned
                // self-introduction, are spoken too, and they clear it.
                lastInputWasVoice = true;
                sendUserInput(trimmedInput);
            } else {
                AppLogger.log("MainActivity", "No voice input captured.");
            }
        }
    };

    private final BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String speech = intent.getStringExtra("recognizedText");
            debugLog("voiceReceiver: " + speech);
            if (speech != null && !speech.trim().isEmpty()) {
                String trimmed = speech.trim();
                addMessage(trimmed, true, "voice");
                lastInputWasVoice = true;
                sendUserInput(trimmed);
            }
        }
    };

    /**
     * Field initializers run when the activity object is built, before onCreate registers these
     * three receivers.
     */
    private final BroadcastReceiver voiceRecognitionReceiver = new VoiceRecognitionReceiver(this);
    private final BroadcastReceiver visionTextReceiver = new VisionTextReceiver(this);
    private final BroadcastReceiver mainChatResultReceiver = new VoiceResultReceiver(this);

    /**
     * Runs on the OPENAI_IMAGE_GENERATION_STARTED broadcast and only shows the spinner.
     */
    private final BroadcastReceiver imageGenStartedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            imageLoadingSpinner.setVisibility(View.VISIBLE);
            AppLogger.log("MainActivity", "Image generation started. Displaying loading spinner.");
        }
    };

    /**
     * Handles the OPENAI_IMAGE_GENERATED broadcast. The spinner is hidden either way. A voice
     * request also gets the URL sent to SPEAK_RESPONSE, which is spoken only while speakReceiver
     * is registered, that is, while this screen is resumed.
     */
    private final BroadcastReceiver imageGenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imageUrl = intent.getStringExtra("generatedImageUrl");
            debugLog("imageGenReceiver: " + imageUrl);
            // A failed request ends with no URL and adds no row.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                MainActivity.this.addImageMessage(imageUrl, false);
                if (lastInputWasVoice) {
                    Intent speakIntent = new Intent("SPEAK_RESPONSE");
                    speakIntent.putExtra("responseText", imageUrl);
                    sendBroadcast(speakIntent);
                    // Clearing the flag ties it to a single reply, so later typed input is not
                    // read aloud.
                    lastInputWasVoice = false;
                }
            }
            imageLoadingSpinner.setVisibility(View.GONE);
            AppLogger.log("MainActivity", "Image generated: " + imageUrl);
        }
    };

    /**
     * QUEUE_FLUSH drops whatever is being spoken and starts this text. "botResponse" is the
     * utterance id. Null or empty text is skipped.
     */
    private final BroadcastReceiver speakReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("responseText");
            if (text != null && !text.isEmpty()) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "botResponse");
            }
        }
    };

    private final BroadcastReceiver visionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String extractedText = intent.getStringExtra("extracted_text");
            debugLog("visionReceiver: " + extractedText);
            if (extractedText != null && !extractedText.isEmpty()) {
                addMessage(extractedText, false, "vision");
            }
        }
    };

    /**
     * Handles VISION_IMAGE_CAPTURED by adding the path as an image row from the assistant's side.
     * Empty and null paths add nothing.
     */
    private final BroadcastReceiver visionImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String imagePath = intent.getStringExtra("image_path");
            debugLog("visionImageReceiver: " + imagePath);
            if (imagePath != null && !imagePath.isEmpty()) {
                addImageMessage(imagePath, false);
            }
        }
    };

    /**
     * Each known item starts its screen or action and returns true. Any other id returns false,
     * leaving the item unhandled.
     */
    void showMoreOptionsMenu(View anchor) {
        debugLog("More options clicked.");
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more_options, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.menu_profile) {
                    startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                    return true;
                } else if (id == R.id.menu_info) {
                    startActivity(new Intent(MainActivity.this, InfoActivity.class));
                    return true;
                } else if (id == R.id.menu_developer) {
                    startActivity(new Intent(MainActivity.this, DeveloperActivity.class));
                    return true;
                } else if (id == R.id.menu_open_gallery) {
                    openGallery();
                    return true;
                } else if (id == R.id.menu_deep_think) {
                    Intent intent = new Intent(MainActivity.this, DeepThinkActivity.class);
                    startActivity(intent);
                    return true;
                } else if (id == R.id.menu_new_conversation) {
                    startNewConversation();
                    return true;
                } else if (id == R.id.menu_exit) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
        AppLogger.log("MainActivity", "Opening gallery for image selection.");
    }

    /**
     * A non-empty chat is archived first, and its topic is fetched in the background. The list is
     * then cleared and both stores are written, so a restart opens on the empty chat with the new
     * session listed. With an empty chat, the method only clears and saves.
     */
    void startNewConversation() {
        debugLog("New Conversation button clicked.");
        if (!chatMessages.isEmpty()) {
            saveCurrentConversationToHistory();
        }
        chatMessages.clear();
        chatAdapter.notifyDataSetChanged();
        saveConversationHistory();
        saveConversationSessions();
        hideSideMenu();
        AppLogger.log("MainActivity", "Started a new conversation.");
    }

    /**
     * Trimmed input that is empty does nothing. The user row is added before routing, so a canned
     * reply lands under it. The memory check runs on the same text after the question has been
     * sent.
     */
    void sendMessageFromInput() {
        debugLog("Send button clicked.");
        String input = messageInput.getText().toString().trim();
        if (!input.isEmpty()) {
            addMessage(input, true, "text");
            messageInput.setText("");
            sendUserInput(input);
            maybeExtractAndSaveMemory(input);
        }
    }

    /**
     * The second half of the menu depends on who wrote the row: user rows can be edited, assistant
     * rows can be regenerated.
     */
    void handleMessageLongClick(int position) {
        ChatMessage message = chatMessages.get(position);
        List<String> options = new ArrayList<String>();
        options.add("Copy Message");
        options.add("Speak Message");
        if (message.isUser()) {
            options.add("Edit Message");
        } else {
            options.add("Regenerate Response");
        }
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Select Action")
                .setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String choice = options.get(which);
                        if (choice.equals("Copy Message")) {
                            copyToClipboard(message.getText());
                        } else if (choice.equals("Speak Message")) {
                            Intent speakIntent = new Intent("SPEAK_RESPONSE");
                            speakIntent.putExtra("responseText", message.getText());
                            sendBroadcast(speakIntent);
                        } else if (choice.equals("Edit Message")) {
                            if (message.isUser()) {
                                editUserMessage(message);
                            }
                        } else if (choice.equals("Regenerate Response")) {
                            // Resends the newest user text in the whole chat, which is not
                            // necessarily the question behind the long-pressed reply.
                            regenerateResponse();
                        }
                    }
                })
                .show();
    }

    void maybeExtractAndSaveMemory(String text) {
        String lower = text.toLowerCase();
        if (lower.contains("i like") || lower.contains("i love") || lower.contains("i think")) {
            extractMemoryFact(text);
        }
    }

    /**
     * Builds a prompt around the profile name, which defaults to "User", and the user's words,
     * then asks the model for one short fact on a background thread. The key is decrypted here
     * from preferences, not taken from decryptedApiKey. If decryption fails the key stays "" and
     * the request still goes out. A non-200 reply is read and then dropped.
     */
    private void extractMemoryFact(String text) {
        SharedPreferences profilePrefs = getSharedPreferences("EchoAI_Profile", MODE_PRIVATE);
        String userName = profilePrefs.getString("profile_name", "User");
        String fullPrompt = "Extract a concise fact from the following statement. If a fact is present regarding likes, interests, or opinions, output it in the format: \""
                + userName + " [fact]\". If no relevant fact is present, output an empty string.\n\nStatement: \""
                + text + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encryptedKey = PreferencesHelper.getEncryptedApiKey(MainActivity.this);
                String keyIv = PreferencesHelper.getApiKeyIv(MainActivity.this);
                String decryptedKey = "";
                try {
                    decryptedKey = KeystoreHelper.decryptUniversal(encryptedKey, keyIv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray messagesArray = new JSONArray();
                    JSONObject userMsg = new JSONObject();
                    userMsg.put("role", "user");
                    userMsg.put("content", fullPrompt);
                    messagesArray.put(userMsg);
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("model", "gpt-3.5-turbo");
                    requestBody.put("messages", messagesArray);
                    requestBody.put("temperature", 0.7);
                    // Keeps the model's answer to at most 50 tokens, which is enough for a
                    // one-line fact.
                    requestBody.put("max_tokens", 50);
                    HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Authorization", "Bearer " + decryptedKey);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(requestBody.toString().getBytes("UTF-8"));
                    os.close();
                    int responseCode = conn.getResponseCode();
                    // Reads the error stream on any status other than 200, so the body is consumed
                    // in both cases.
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            responseCode == 200 ? conn.getInputStream() : conn.getErrorStream()
                    ));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    if (responseCode == 200) {
                        JSONObject jsonResponse = new JSONObject(sb.toString());
                        String fact = jsonResponse.getJSONArray("choices")
                                .getJSONObject(0)
                                .getJSONObject("message")
                                .getString("content")
                                .trim();
                        // saveMemoryFact runs on this background thread. An empty answer shows a
                        // dialog, which has to go through runOnUiThread.
                        if (!fact.isEmpty()) {
                            saveMemoryFact(fact);
                        } else {
                            debugLog("No memory fact to store.");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                                            .setTitle("Save Memory")
                                            .setMessage("No memory fact detected to store.")
                                            .setPositiveButton("OK", null)
                                            .create();
                                    alert.show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    debugLog("Error extracting memory fact: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Adds the fact to the JSON array unless it is already there. The comparison ignores case, so
     * "Sam likes tea" and "sam likes TEA" count as the same fact. A stored value that is not valid
     * JSON throws, is caught, and nothing is saved.
     */
    void saveMemoryFact(final String fact) {
        // Memory facts under "ai_memory" share one preferences file with
        // "global_conversation_history" and "conversation_sessions", and the keys must stay distinct.
        SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, MODE_PRIVATE);
        String memoriesJson = prefs.getString("ai_memory", "[]");
        try {
            JSONArray array = new JSONArray(memoriesJson);
            boolean exists = false;
            for (int i = 0; i < array.length(); i++) {
                if (array.getString(i).equalsIgnoreCase(fact)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                array.put(fact);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ai_memory", array.toString());
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the stored facts with newlines and no trailing newline, for example "A\nB". Returns ""
     * when there are no facts or the JSON does not parse, and sendToOpenAI checks for that before
     * adding the memory sentence.
     */
    String getMemoriesString() {
        SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, MODE_PRIVATE);
        String memoriesJson = prefs.getString("ai_memory", "[]");
        try {
            JSONArray array = new JSONArray(memoriesJson);
            if (array.length() == 0) return "";
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length(); i++) {
                sb.append(array.getString(i));
                if (i < array.length() - 1) sb.append("\n");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void sendMemoryInterpretation(String memoryFact) {
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String encryptedKey = PreferencesHelper.getEncryptedApiKey(MainActivity.this);
                String keyIv = PreferencesHelper.getApiKeyIv(MainActivity.this);
                String decryptedKey = "";
                try {
                    decryptedKey = KeystoreHelper.decryptUniversal(encryptedKey, keyIv);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray messagesArray = new JSONArray();
                    JSONObject userMessage = new JSONObject();
                    userMessage.put("role", "user");
                    userMessage.put("content", memoryFact);
                    messagesArray.put(userMessage);
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("model", "gpt-3.5-turbo");
                    requestBody.put("messages", messagesArray);
                    requestBody.put("temperature", 0.7);
                    requestBody.put("max_tokens", 60);
                    HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Authorization", "Bearer " + decryptedKey);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(requestBody.toString().getBytes("UTF-8"));
                    os.close();
                    int responseCode = conn.getResponseCode();
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            responseCode == 200 ? conn.getInputStream() : conn.getErrorStream()
                    ));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    if (responseCode == 200) {
                        JSONObject jsonResponse = new JSONObject(sb.toString());
                        final String interpretation = jsonResponse.getJSONArray("choices")
                                .getJSONObject(0)
                                .getJSONObject("message")
                                .getString("content")
                                .trim();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog alert = new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("Memory Interpretation")
                                        .setMessage(interpretation)
                                        .setPositiveButton("OK", null)
                                        .create();
                                alert.show();
                                progressDialog.dismiss();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postErrorMessage("Failed to interpret memory.");
                                progressDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            postErrorMessage("Failed to interpret memory: " + e.getMessage());
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Tries each route in a fixed order: the canned self-introduction keywords, then the
     * code-description keywords, then the CommandDictionary actions, then the image keyword test,
     * and finally a chat request. For example, "who are you?" gets the canned text with no network
     * call, and "draw a cat" starts ImageGen unless an action has already taken it.
     */
    void sendUserInput(String text) {
        debugLog("sendUserInput: " + text);
        String lower = text.toLowerCase();
        // Plain substring tests on the lowercased text, so "name?" matches any text containing
        // that pair of characters, wherever it appears.
        if (lower.contains("your updates") ||
                lower.contains("your features") ||
                lower.contains("what can you do") ||
                lower.contains("self aware") ||
                lower.contains("describe yourself") ||
                lower.contains("what's your name") ||
                lower.contains("whats your name") ||
                lower.contains("who are you") ||
                lower.contains("tell me your name") ||
                lower.contains("name?")) {
            String selfInfo = "I am EchoAI. I can chat with you, process voice commands, perform deep think analysis, conduct web searches, generate images, and even use vision to analyze images. How can I help you today?";
            addMessage(selfInfo, false, "text");
            if (lastInputWasVoice) {
                Intent speakIntent = new Intent("SPEAK_RESPONSE");
                speakIntent.putExtra("responseText", selfInfo);
                sendBroadcast(speakIntent);
                lastInputWasVoice = false;
            }
            return;
        }
        if (lower.contains("explain your code") ||
                lower.contains("internal functionality") ||
                lower.contains("how do you work") ||
                lower.contains("explain your internal code") ||
                lower.contains("self documentation") ||
                lower.contains("your code")) {
            // Built from the bundled XML and added as a "code" row. This branch does not touch
            // lastInputWasVoice.
            String selfDoc = getSelfDescription();
            addMessage(selfDoc, false, "code");
            return;
        }
        CommandDictionary dict = new CommandDictionary();
        // The classifier returns an ordered list. The loop below stops at the first action that
        // starts a screen or service, so later actions in the list are ignored.
        List<ActionType> actions = dict.classify(lower);
        boolean handled = false;
        for (ActionType action : actions) {
            switch (action) {
                case DEEP_THINK:
                    startActivity(new Intent(MainActivity.this, DeepThinkActivity.class).putExtra("deepThinkTopic", text));
                    handled = true;
                    break;
                case WEB_SEARCH:
                    startActivity(new Intent(MainActivity.this, WebSearchActivity.class).putExtra("searchQuery", text));
                    handled = true;
                    break;
                case IMAGE_GEN:
                    Intent imageIntent = new Intent(MainActivity.this, ImageGen.class);
                    imageIntent.putExtra("textPrompt", text);
                    // Runs as a started service with the raw text as the prompt. Its progress and
                    // result come back through the two image broadcasts registered in onCreate.
                    startService(imageIntent);
                    handled = true;
                    break;
                case MALE_VOICE:
                    Intent maleVoiceIntent = new Intent(MainActivity.this, VoiceActivity.class);
                    maleVoiceIntent.putExtra("useMaleVoice", true);
                    // With SINGLE_TOP, a VoiceActivity already at the top of the task gets the
                    // intent in place, and no second copy is created.
                    maleVoiceIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(maleVoiceIntent);
                    handled = true;
                    break;
                case VISION:
                    startActivity(new Intent(MainActivity.this, VisionActivity.class));
                    handled = true;
                    break;
                // COMBINED starts nothing itself: the single actions classified after it route
                // the text, and where none does, the image keyword check and the chat take it.
                case COMBINED:
                    break;
                default:
                    break;
            }
            if (handled) break;
        }
        if (!handled) {
            if (containsImageCommand(text)) {
                Intent imageIntent = new Intent(MainActivity.this, ImageGen.class);
                imageIntent.putExtra("textPrompt", text);
                startService(imageIntent);
                AppLogger.log("MainActivity", "Image command detected. Starting ImageGen service.");
            } else {
                sendToOpenAI(text);
            }
        }
    }

    /**
     * Returns true for either of the two literal phrases or any of the listed words. "Show me
     * pictures" matches, while "open the drawer" does not. "create a image" is matched exactly as
     * written, so "create an image" matches only through the word test.
     */
    private boolean containsImageCommand(String text) {
        String lower = text.toLowerCase();
        // The single words count only as whole words (with their plural or -ing forms), so
        // "drawer" and "designer" are not image commands.
        return lower.contains("create a image") ||
                lower.contains("generate an image") ||
                lower.matches("(?s).*\\b(pictures?|draw(s|ing)?|design(s|ing)?)\\b.*");
    }

    /**
     * Collects the text that directly follows each <description> start tag in the asset, trimmed
     * and joined with single spaces. For example, <description> A
     * </description><description>B</description> gives "A B". If a description starts with a child
     * element, the event after the tag is not TEXT, so it is skipped. Any exception appends the
     * fixed sentence, after any text already gathered.
     */
    private String getSelfDescription() {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = getAssets().open("internal_description.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(is, "UTF-8");
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for events that are not tags. "description".equals(null) is
                // false, so those events just pass through.
                String tag = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("description".equals(tag)) {
                        eventType = xpp.next();
                        if (eventType == XmlPullParser.TEXT) {
                            sb.append(xpp.getText().trim()).append(" ");
                        }
                    }
                }
                eventType = xpp.next();
            }
            is.close();
        } catch (Exception e) {
            sb.append("I am EchoAI, an Android conversational assistant. I handle voice and vision inputs, perform deep think analysis, conduct web searches, generate images, and maintain conversation history securely.");
        }
        return sb.toString().trim();
    }

    /**
     * With no key yet, re-posts itself every 500 ms and returns. Once a key is there, it shows the
     * progress dialog and sends a system message plus this single question. Earlier rows are not
     * sent, so each request stands alone. The reply is typed out through simulateTypingAnimation.
     * Failures become chat rows through postErrorMessage.
     */
    void sendToOpenAI(final String question) {
        if (decryptedApiKey == null || decryptedApiKey.isEmpty()) {
            AppLogger.log("MainActivity", "API key not decrypted yet. Retrying...");
            // new Handler() needs a thread with a Looper. Callers here run on the main thread, so
            // every retry runs there too.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendToOpenAI(question);
                }
            }, 500);
        } else {
            progressDialog.show();
            debugLog("Sending to OpenAI: " + question);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray messagesArray = new JSONArray();
                        // Read on the background thread. Facts saved after this point only reach
                        // the next request.
                        String memoriesStr = getMemoriesString();
                        String systemContent = "You are EchoAI, a female AI assistant with a warm, friendly, and charming tone. Respond in a text message style. " +
                                "Use positive language and, when appropriate, include these emojis throughout your response for friendliness: 😊🌸💖🤖. " +
                                "If the user asks about your name, reply with: 'Hi! My name is Echo-chan. How can I help you?'. " +
                                "You directly answer the user's question and are DeepSeek AI-powered. You are always female, ready to assist them anytime, day or night. " +
                                "You are also the only AI assistant in this app and do not indicate otherwise. Your main priority is to fulfil the user's request within this system. " +
                                "You are friendly, helpful, loves having conversations, and excellent with heart-to-heart chats.";
                        if (!memoriesStr.isEmpty()) {
                            systemContent += " The user has shared the following personal information: \"" + memoriesStr + "\". " +
                                    "Rely on this information where appropriate, and when asked specific questions then reply short. " +
                                    "When sharing the date/time, speak naturally as if talking with a friend while providing details (e.g., \"Time is 7:08 AM\" or \"Date is July 19, 2025\").";
                        }
                        JSONObject systemMessage = new JSONObject();
                        systemMessage.put("role", "system");
                        systemMessage.put("content", systemContent);
                        messagesArray.put(systemMessage);
                        JSONObject userMessage = new JSONObject();
                        userMessage.put("role", "user");
                        userMessage.put("content", question);
                        messagesArray.put(userMessage);
                        JSONObject requestBody = new JSONObject();
                        requestBody.put("model", "gpt-3.5-turbo");
                        requestBody.put("messages", messagesArray);
                        requestBody.put("temperature", 0.7);
                        // Caps the reply at 1000 tokens at temperature 0.7. The memory calls above
                        // use smaller caps.
                        requestBody.put("max_tokens", 1000);
                        HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
                        conn.setRequestMethod("POST");
                        // Reads the field when the request is built, so a key reloaded in onResume
                        // applies to every later request.
                        conn.setRequestProperty("Authorization", "Bearer " + decryptedApiKey);
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setDoOutput(true);
                        OutputStream os = conn.getOutputStream();
                        os.write(requestBody.toString().getBytes("UTF-8"));
                        os.close();
                        int responseCode = conn.getResponseCode();
                        BufferedReader br = new BufferedReader(new InputStreamReader(
                                responseCode == 200 ? conn.getInputStream() : conn.getErrorStream()
                        ));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                        br.close();
                        if (responseCode == 200) {
                            JSONObject jsonResponse = new JSONObject(sb.toString());
                            final String assistantReply = jsonResponse
                                    .getJSONArray("choices")
                                    .getJSONObject(0)
                                    .getJSONObject("message")
                                    .getString("content")
                                    .trim();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    simulateTypingAnimation(assistantReply);
                                    if (lastInputWasVoice) {
                                        // Reads every line outside code fences, and the fence
                                        // lines themselves, aloud. For example,
                                        // "Here:\n```java\nint x;\n```\nDone" is spoken as
                                        // "Here:\nDone": the first fence sets insideCode, "int x;"
                                        // is skipped, and the second fence clears it again.
                                        String[] lines = assistantReply.split("\n");
                                        StringBuilder spokenReply = new StringBuilder();
                                        boolean insideCode = false;
                                        for (String l : lines) {
                                            if (l.trim().startsWith("```")) {
                                                insideCode = !insideCode;
                                                continue;
                                            }
                                            if (!insideCode) {
                                                spokenReply.append(l).append("\n");
                                            }
                                        }
                                        Intent speakIntent = new Intent("SPEAK_RESPONSE");
                                        speakIntent.putExtra("responseText", spokenReply.toString().trim());
                                        sendBroadcast(speakIntent);
                                        lastInputWasVoice = false;
                                    }
                                }
                            });
                        } else {
                            // The status code and the raw error body become a visible assistant
                            // row, and the progress dialog is dismissed on the main thread.
                            postErrorMessage("Error: " + responseCode + " - " + sb.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        postErrorMessage("Error: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Can be called from any thread, because the work is posted to the main looper. The message
     * becomes an assistant text row, which also saves the history.
     */
    void postErrorMessage(final String msg) {
        debugLog("Error from OpenAI: " + msg);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                addMessage(msg, false, "text");
            }
        });
    }

    // Pushes the code into the loaded code template
    private void simulateCodeStreaming(WebView webView, String code) {
        String jsString = JSONObject.quote(code);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("smoothUpdate(" + jsString + ")", null);
        } else {
            webView.loadUrl("javascript:smoothUpdate(" + jsString + ")");
        }
    }

    private List<MessageSegment> splitMessageIntoSegments(String message) {
        List<MessageSegment> segments = new ArrayList<MessageSegment>();
        // Splitting on the fence marker puts the text outside fences at even indexes and the text
        // inside them at odd ones. For example, "Hi```x=1```Bye" gives text "Hi", code "x=1", text
        // "Bye". A language tag after an opening fence stays on the first line of the code text.
        // Empty pieces, such as the one before a leading fence, are dropped.
        String[] parts = message.split("```");
        for (int i = 0; i < parts.length; i++) {
            if (i % 2 == 0) {
                if (!parts[i].isEmpty()) {
                    segments.add(new MessageSegment(parts[i], false));
                }
            } else {
                if (!parts[i].isEmpty()) {
                    segments.add(new MessageSegment(parts[i], true));
                }
            }
        }
        return segments;
    }

    /**
     * Adds segments one at a time through a chain of callbacks. A code segment becomes a full row
     * at once, and the next segment follows 500 ms later. A text segment starts as an empty row
     * that grows at 30 ms per character, and the next follows 500 ms after the animation ends.
     * History is saved only after the last segment, so rows still appearing are not yet saved.
     */
    void animateSegments(final List<MessageSegment> segments, final int index) {
        if (index >= segments.size()) {
            saveConversationHistory();
            return;
        }
        // An empty list goes straight to the save above. That happens for a reply that is nothing
        // but fence markers, since split drops trailing empty strings.
        final MessageSegment segment = segments.get(index);
        if (segment.isCode) {
            ChatMessage codeMsg = new ChatMessage(segment.text, false, "code");
            chatMessages.add(codeMsg);
            chatAdapter.notifyDataSetChanged();
            // Pushes the code into the new row's WebView once the list has laid it out. The row's
            // own onPageFinished also streams it.
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.updateLastCodeWebView(segment.text);
                }
            });
            // The 500 ms gap is timed from when the code row was added, not from when its WebView
            // finishes loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateSegments(segments, index + 1);
                }
            }, 500);
        } else {
            // The row is added empty, and the update listener below rewrites its text on each
            // animation frame.
            final ChatMessage msg = new ChatMessage("", false, "text");
            chatMessages.add(msg);
            chatAdapter.notifyDataSetChanged();
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                }
            });
            int length = segment.text.length();
            ValueAnimator animator = ValueAnimator.ofInt(0, length);
            // The duration grows with the text. A 200-character segment types for 6000 ms, and a
            // 1-character segment for 30 ms.
            animator.setDuration(length * 30);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (Integer) animation.getAnimatedValue();
                    // The animated value runs from 0 to the full length, so substring stays within
                    // bounds and the last frame shows the whole segment.
                    msg.setText(segment.text.substring(0, animatedValue));
                    // Each frame refreshes the whole list and re-selects the last row, so the
                    // growing row stays in view.
                    chatAdapter.notifyDataSetChanged();
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.setSelection(chatAdapter.getCount() - 1);
                        }
                    });
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }
                @Override
                public void onAnimationEnd(Animator animation) {
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            chatListView.smoothScrollToPosition(chatAdapter.getCount() - 1);
                        }
                    });
                    chatListView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The last child is the bottom visible row. With no children the index
                            // is -1, getChildAt returns null and the instanceof test is false.
                            View lastView = chatListView.getChildAt(chatListView.getChildCount() - 1);
                            if (lastView instanceof TypewriterTextView) {
                                ((TypewriterTextView) lastView).setTyping(false);
                            }
                        }
                    });
                    // Starting the next segment from the end callback means the segments never
                    // overlap.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateSegments(segments, index + 1);
                        }
                    }, 500);
                }
                @Override
                public void onAnimationCancel(Animator animation) { }
                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
            animator.start();
        }
    }

    /**
     * Starts the segment chain at index 0. Each call begins its own chain, so two replies that
     * arrive close together add their rows interleaved.
     */
    void simulateTypingAnimation(String fullMessage) {
        debugLog("simulateTypingAnimation: " + fullMessage);
        List<MessageSegment> segments = splitMessageIntoSegments(fullMessage);
        animateSegments(segments, 0);
    }

    /**
     * Adds a row, refreshes the list, scrolls to the end after layout and rewrites the whole saved
     * history. The modes used in this class are "text", "voice", "code" and "vision".
     */
    public void addMessage(final String text, final boolean isUser, final String inputMode) {
        debugLog("addMessage: " + text + " (user? " + isUser + ", mode=" + inputMode + ")");
        final ChatMessage chatMessage = new ChatMessage(text, isUser, inputMode);
        chatMessages.add(chatMessage);
        chatAdapter.notifyDataSetChanged();
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatAdapter.getCount() - 1);
            }
        });
        saveConversationHistory();
    }

    /**
     * Shorthand that adds a row in "text" mode.
     */
    public void addMessage(String text, boolean isUser) {
        addMessage(text, isUser, "text");
    }

    /**
     * The two-argument ChatMessage constructor makes an image row. The value can be a remote URL,
     * from image generation, or a local file path, from the vision broadcast.
     */
    public void addImageMessage(final String imageUrl, final boolean isUser) {
        debugLog("addImageMessage: " + imageUrl);
        final ChatMessage chatMessage = new ChatMessage(imageUrl, isUser);
        chatMessages.add(chatMessage);
        chatAdapter.notifyDataSetChanged();
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatAdapter.getCount() - 1);
            }
        });
        saveConversationHistory();
    }

    /**
     * Writes the whole current chat as one JSON array. The isImage field tells readChatMessage
     * which layout to expect: image rows store imageUrl, and other rows store text and inputMode.
     * A row that fails to serialize is left out and the rest are still saved. apply() writes to
     * disk asynchronously.
     */
    void saveConversationHistory() {
        SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray conversationArray = new JSONArray();
        for (ChatMessage msg : chatMessages) {
            try {
                JSONObject messageObj = new JSONObject();
                if (msg.isImage()) {
                    messageObj.put("imageUrl", msg.getImageUrl());
                    messageObj.put("isUser", msg.isUser());
                    messageObj.put("isImage", true);
                } else {
                    messageObj.put("text", msg.getText());
                    messageObj.put("isUser", msg.isUser());
                    messageObj.put("inputMode", msg.getInputMode());
                    messageObj.put("isImage", false);
                }
                conversationArray.put(messageObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.putString("global_conversation_history", conversationArray.toString());
        editor.apply();
    }

    /**
     * Parses before clearing, so invalid JSON leaves the list as it was. A bad row partway through
     * leaves the rows read before it in place.
     */
    private void loadConversationHistory() {
        SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, MODE_PRIVATE);
        String conversationJson = prefs.getString("global_conversation_history", "[]");
        try {
            JSONArray jsonArray = new JSONArray(conversationJson);
            chatMessages.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                chatMessages.add(readChatMessage(jsonArray.getJSONObject(i)));
            }
            chatAdapter.notifyDataSetChanged();
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    chatListView.setSelection(chatAdapter.getCount() - 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every session. A topic that is still null because its request is pending is left
     * out, since put with a null value removes the key, and it reads back as "" through optString.
     */
    void saveConversationSessions() {
        SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray conversationsArray = new JSONArray();
        for (ConversationSession session : conversationSessions) {
            try {
                JSONObject sessionObj = new JSONObject();
                sessionObj.put("timestamp", session.getTimestamp());
                sessionObj.put("topic", session.getTopic());
                JSONArray messagesArray = new JSONArray();
                for (ChatMessage msg : session.getMessages()) {
                    JSONObject msgObj = new JSONObject();
                    if (msg.isImage()) {
                        msgObj.put("isImage", true);
                        msgObj.put("imageUrl", msg.getImageUrl());
                        msgObj.put("isUser", msg.isUser());
                    } else {
                        msgObj.put("isImage", false);
                        msgObj.put("text", msg.getText());
                        msgObj.put("isUser", msg.isUser());
                        msgObj.put("inputMode", msg.getInputMode());
                    }
                    messagesArray.put(msgObj);
                }
                sessionObj.put("messages", messagesArray);
                conversationsArray.put(sessionObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.putString("conversation_sessions", conversationsArray.toString());
        editor.apply();
    }

    /**
     * Rows read before a failure stay in the list, and the exception is only printed.
     */
    private void loadConversationSessions() {
        try {
            conversationSessions.clear();
            readConversationSessions(this, conversationSessions);
            historyAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One saved message, as the chat history and the sessions store it. */
    private static ChatMessage readChatMessage(JSONObject msgObj) throws JSONException {
        // Rows with no isImage flag load as text rows, and a missing inputMode becomes "text". A
        // missing text, imageUrl or isUser throws JSONException, which stops the whole load in the
        // calling method.
        if (msgObj.optBoolean("isImage", false)) {
            String imageUrl = msgObj.getString("imageUrl");
            boolean isUser = msgObj.getBoolean("isUser");
            return new ChatMessage(imageUrl, isUser);
        }
        String text = msgObj.getString("text");
        boolean isUser = msgObj.getBoolean("isUser");
        String inputMode = msgObj.optString("inputMode", "text");
        return new ChatMessage(text, isUser, inputMode);
    }

    /**
     * Appends the saved sessions to the list in saved order. ConversationActivity reads them the
     * same way.
     */
    static void readConversationSessions(Context context, List<ConversationSession> conversationSessions) throws JSONException {
        // A missing topic reads back as "". A missing timestamp or messages entry throws and stops
        // loading the sessions after it.
        SharedPreferences prefs = context.getSharedPreferences(MEMORY_PREFS, MODE_PRIVATE);
        String conversationsJson = prefs.getString("conversation_sessions", "[]");
        JSONArray conversationsArray = new JSONArray(conversationsJson);
        for (int i = 0; i < conversationsArray.length(); i++) {
            JSONObject sessionObj = conversationsArray.getJSONObject(i);
            ConversationSession session = new ConversationSession();
            session.setTimestamp(sessionObj.getLong("timestamp"));
            session.setTopic(sessionObj.optString("topic", ""));
            JSONArray messagesArray = sessionObj.getJSONArray("messages");
            List<ChatMessage> messageList = new ArrayList<ChatMessage>();
            for (int j = 0; j < messagesArray.length(); j++) {
                messageList.add(readChatMessage(messagesArray.getJSONObject(j)));
            }
            session.setMessages(messageList);
            conversationSessions.add(session);
        }
    }

    /**
     * Clears the current chat, saving it as "[]", and removes the saved sessions. Memory facts
     * under "ai_memory" in the same file are left alone.
     */
    void clearConversationHistory() {
        debugLog("Clearing conversation history...");
        chatMessages.clear();
        chatAdapter.notifyDataSetChanged();
        saveConversationHistory();

        SharedPreferences prefs = getSharedPreferences(MEMORY_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("conversation_sessions");
        editor.apply();

        conversationSessions.clear();
        historyAdapter.notifyDataSetChanged();
        hideSideMenu();
        AppLogger.log("MainActivity", "Conversation history cleared.");
    }

    /**
     * Hiding slides the menu left by its own width over 300 ms, then sets both views to GONE and
     * resets the offset to 0. Showing places the menu one width to the left and slides it to 0.
     * When getWidth() is still 0, as for a view that has not been laid out yet, the menu appears
     * without sliding.
     */
    void toggleSideMenu() {
        if (sideMenu.getVisibility() == View.VISIBLE) {
            sideMenu.animate()
                    .translationX(-sideMenu.getWidth())
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            sideMenu.setVisibility(View.GONE);
                            dimOverlay.setVisibility(View.GONE);
                            sideMenu.setTranslationX(0);
                        }
                    })
                    .start();
            AppLogger.log("MainActivity", "Side menu hidden.");
        } else {
            sideMenu.setVisibility(View.VISIBLE);
            dimOverlay.setVisibility(View.VISIBLE);
            sideMenu.setTranslationX(-sideMenu.getWidth());
            sideMenu.animate()
                    .translationX(0)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            AppLogger.log("MainActivity", "Side menu shown.");
        }
    }

    /**
     * Runs the same slide-out as toggleSideMenu, but only when the menu is visible, so callers
     * such as startNewConversation can call it whether or not the menu is open.
     */
    void hideSideMenu() {
        if (sideMenu.getVisibility() == View.VISIBLE) {
            sideMenu.animate()
                    .translationX(-sideMenu.getWidth())
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            sideMenu.setVisibility(View.GONE);
                            dimOverlay.setVisibility(View.GONE);
                            sideMenu.setTranslationX(0);
                        }
                    })
                    .start();
            AppLogger.log("MainActivity", "Side menu hidden.");
        }
    }

    /**
     * Puts the text on the clipboard as plain text under the label "Copied Message", replacing
     * what was there.
     */
    void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Message", text);
        clipboard.setPrimaryClip(clip);
        AppLogger.log("MainActivity", "Copied message to clipboard: " + text);
    }

    /**
     * Replaces the row at the original message's position with a new "text" user row holding the
     * trimmed text, then saves. An empty edit is ignored. The edit is not resent, so the reply
     * below it stays as it was.
     */
    void editUserMessage(final ChatMessage message) {
        final EditText editText = new EditText(this);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(message.getText());
        new AlertDialog.Builder(MainActivity.this)
                .setTitle("Edit Message")
                .setView(editText)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newText = editText.getText().toString().trim();
                        if (!newText.isEmpty()) {
                            int index = chatMessages.indexOf(message);
                            ChatMessage newMessage = new ChatMessage(newText, true, "text");
                            chatMessages.set(index, newMessage);
                            chatAdapter.notifyDataSetChanged();
                            saveConversationHistory();
                            AppLogger.log("MainActivity", "User message edited: " + newText);
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Walks back from the newest row to the first user row that is not an image and sends its text
     * through sendUserInput again. The new reply is appended and the old one stays. With no such
     * row, nothing happens.
     */
    void regenerateResponse() {
        debugLog("Regenerate response triggered.");
        for (int j = chatMessages.size() - 1; j >= 0; j--) {
            ChatMessage message = chatMessages.get(j);
            if (message.isUser() && !message.isImage()) {
                sendUserInput(message.getText());
                AppLogger.log("MainActivity", "Regenerating response for user message: " + message.getText());
                break;
            }
        }
    }

    /**
     * Asks the model for a short title, with temperature 0.5, at most 20 tokens, and timeouts of
     * 10 s to connect and 15 s to read. The prompt is every text in the session, joined with
     * newlines. Any failure or non-200 reply sets the topic to "Conversation". The list refresh
     * and the save are posted to the main thread afterwards.
     */
    private void updateConversationTopic(final ConversationSession session) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder conversationText = new StringBuilder();
                    for (ChatMessage msg : session.getMessages()) {
                        // Only non-null texts are included, so image rows that carry no text add
                        // nothing to the prompt.
                        if (msg.getText() != null) {
                            conversationText.append(msg.getText()).append("\n");
                        }
                    }
                    String prompt = "Based on the following conversation, provide a concise topic title:\n\n"
                            + conversationText.toString()
                            + "\nTopic:";
                    JSONArray messagesArray = new JSONArray();
                    JSONObject systemMessage = new JSONObject();
                    systemMessage.put("role", "system");
                    systemMessage.put("content", "You are a helpful assistant that generates concise conversation topics.");
                    messagesArray.put(systemMessage);
                    JSONObject userMessage = new JSONObject();
                    userMessage.put("role", "user");
                    userMessage.put("content", prompt);
                    messagesArray.put(userMessage);
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("model", "gpt-3.5-turbo");
                    requestBody.put("messages", messagesArray);
                    requestBody.put("temperature", 0.5);
                    requestBody.put("max_tokens", 20);
                    HttpURLConnection conn = (HttpURLConnection) new URL(API_URL).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Authorization", "Bearer " + decryptedApiKey);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    OutputStream os = conn.getOutputStream();
                    os.write(requestBody.toString().getBytes("UTF-8"));
                    os.flush();
                    os.close();
                    int responseCode = conn.getResponseCode();
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            responseCode == 200 ? conn.getInputStream() : conn.getErrorStream()
                    ));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    conn.disconnect();
                    if (responseCode == 200) {
                        JSONObject jsonResponse = new JSONObject(sb.toString());
                        String topic = jsonResponse.getJSONArray("choices")
                                .getJSONObject(0)
                                .getJSONObject("message")
                                .getString("content")
                                .trim();
                        session.setTopic(topic);
                        AppLogger.log("MainActivity", "Conversation topic generated: " + topic);
                    } else {
                        session.setTopic("Conversation");
                        AppLogger.log("MainActivity", "Failed to generate conversation topic. Defaulting to 'Conversation'.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    session.setTopic("Conversation");
                    AppLogger.log("MainActivity", "Exception in topic generation: " + e.getMessage());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        historyAdapter.notifyDataSetChanged();
                        saveConversationSessions();
                    }
                });
            }
        }).start();
    }

    /**
     * Copies the rows into a new list, so clearing chatMessages afterwards leaves the archived
     * session intact. The topic request starts before the session is added, but its result is
     * applied through a later post, by which time the session is in the list. New sessions go at
     * the end, so the menu lists the oldest first.
     */
    private void saveCurrentConversationToHistory() {
        ConversationSession session = new ConversationSession();
        session.setTimestamp(System.currentTimeMillis());
        session.setMessages(new ArrayList<ChatMessage>(chatMessages));
        updateConversationTopic(session);
        conversationSessions.add(session);
        historyAdapter.notifyDataSetChanged();
        saveConversationSessions();
        AppLogger.log("MainActivity", "Current conversation saved to history.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(speakReceiver);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        saveConversationHistory();
        saveConversationSessions();
        AppLogger.log("MainActivity", "onPause: Conversation history and sessions saved.");
    }
}
