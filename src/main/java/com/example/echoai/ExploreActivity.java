/*
 * Builds a scrollable explore screen made of horizontal card rows, and routes each card tap to
 * another activity or to an image-generation service. onCreate first tries to obtain an API key,
 * decrypting it from preferences or else from a bundled asset, then fills the rows in a fixed
 * order. Three static rows go into containers declared in the layout; every other row is appended
 * to the exploreContent layout. Several rows call a chat completion endpoint or a news endpoint on
 * background threads and hand their results to uiHandler, so those rows are filled after the
 * synchronous ones, in whatever order the responses arrive. Taps pass through handleCardAction,
 * launchActivity or handleCategoryAction, which map an action string to a target activity and an
 * extra key.
 */
package com.example.echoai;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity owns three pieces of shared state: the Random used by every generated row, the
 * main-thread handler that background threads post view updates to, and the decrypted key read by
 * fetchOpenAIResponse.
 */
public class ExploreActivity extends Activity {

    /**
     * Log tag passed to every AppLogger call in this class.
     */
    private static final String TAG = "ExploreActivity";

    /*************************************************************************
     * MODELS & CONSTANTS
     *************************************************************************/
    class DynamicCardData {
        /**
         * actionId selects the branch taken in handleCardAction, and title and description are the
         * two texts createCard shows. prompt is what the tap sends to the target, and it can
         * differ from description: the GPT dynamic rows show "Learn more about X" but send only X.
         */
        private String actionId;
        private String title;
        private String description;
        private String prompt;
        DynamicCardData(String actionId, String title, String description, String prompt) {
            this.actionId = actionId;
            this.title = title;
            this.description = description;
            this.prompt = prompt;
        }
        String getActionId() { return actionId; }
        String getTitle() { return title; }
        String getDescription() { return description; }
        String getPrompt() { return prompt; }
    }

    /**
     * Each row is {actionId, title format, description format}, and each format holds exactly one
     * %s. Callers pick a row at random per card. For example, the DeepThink row with the topic
     * "space" yields the title "Deep Dive into Space" and the description "Explore insights on
     * space." Every actionId here has a matching branch in handleCardAction.
     */
    private static final String[][] POSSIBLE_ACTIONS = {
            {"GenerateImage", "Visualize %s", "Generate an image of %s."},
            {"DeepThink",     "Deep Dive into %s", "Explore insights on %s."},
            {"WebSearch",     "Search for %s", "Look up %s online."},
            {"AskQuestion",   "Ask about %s", "What is %s?"},
            {"Discuss",       "Discuss %s", "Talk about %s with EchoAI."}
    };

    /**
     * Used only by extractTopicsFromHistory, which already drops words of three characters or
     * fewer. Only the entries of four or more letters therefore filter anything: which, with,
     * from, about, into, over and after.
     */
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "the","is","at","which","on","and","a","to","in","for","with","by","from",
            "up","about","into","over","after"
    ));

    /**
     * Unseeded and shared by every card generator, so the action drawn for each generated card
     * changes from one launch to the next.
     */
    private final Random random = new Random();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. Background threads post through it because views may only be
     * changed on that thread.
     */
    final Handler uiHandler = new Handler();

    /**
     * Set by loadAndDecryptExploreApiKey in onCreate before any request thread is started, and
     * stays null if both sources fail. fetchOpenAIResponse reads it to build the Authorization
     * header.
     */
    private String decryptedExploreApiKey = null;

    /*************************************************************************
     * LIFECYCLE
     *************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the populate calls, because each of them looks up its
        // container with findViewById.
        setContentView(R.layout.activity_explore);
        AppLogger.log(TAG, "ExploreActivity started.");

        // Decrypt Explore API key from SharedPreferences or fallback asset
        loadAndDecryptExploreApiKey();

        // Synchronous rows are appended to exploreContent in call order: profile categories, user
        // topics, random discoveries, the news title and its still-empty row, the infinite feed,
        // daily challenges, learning paths, recent images and recent searches. The two GPT
        // category methods only start threads here, so their rows are appended after all of these
        // once the responses arrive.
        populateFeaturedCards();
        populateMoreCategories();
        populateEchoAIArt();
        populateDynamicCategories();
        populateUserTopics();
        populateRandomDiscoveries();
        populateGPTGeneratedCategories();
        populateGPTDynamicCategories();
        populateNewsAPI();
        populateInfiniteFeed();
        populateDailyChallenges();
        populateLearningPaths();
        populateRecentImages();
        populateRecentSearches();
    }

    /**
     * Starts the target activity with a single string extra under the given key. Every launch in
     * this class goes through here except the recent-image cards, which build their own Intent.
     */
    final void launchActivityWithData(Class<?> targetActivity, String key, String value) {
        AppLogger.log(TAG, "Launching " + targetActivity.getSimpleName()
                + " with key=" + key + ", prompt=" + value);
        Intent i = new Intent(this, targetActivity);
        i.putExtra(key, value);
        startActivity(i);
    }

    /*************************************************************************
     * DECRYPTION FUNCTION for the Explore API Key
     *************************************************************************/

    /**
     * Loads the encrypted Explore API key and IV first from SharedPreferences (using PreferencesHelper),
     * and if not found or not decryptable, falls back to reading the file in assets.
     */
    private void loadAndDecryptExploreApiKey() {
        // 1. Check SharedPreferences first using PreferencesHelper
        String encKey = PreferencesHelper.getEncryptedExploreApiKey(this);
        String keyIv  = PreferencesHelper.getExploreApiKeyIv(this);

        // Both the ciphertext and the IV must be present to try the preferences path. If either is
        // null, or decryption throws, execution falls through to the asset, whose values then
        // replace what was stored.
        if (encKey != null && keyIv != null) {
            try {
                // Decrypt the key
                decryptedExploreApiKey = KeystoreHelper.decryptUniversal(encKey.trim(), keyIv.trim());
                AppLogger.log(TAG, "Explore API key decrypted successfully from SharedPreferences.");
                // Returning here skips both the asset read and the re-save to preferences.
                return; // No need to proceed further
            } catch (Exception e) {
                AppLogger.log(TAG, "Explore API key decryption failed from SharedPreferences: " + e.getMessage());
            }
        }

        // 2. Fall back to reading from assets
        try {
            // Read the encrypted explore API key from file, formatted as "iv:encryptedKey"
            InputStream isKey = getAssets().open("encrypted_explore_api_key.txt");
            // Only the first line of the asset is read; anything after it is ignored.
            BufferedReader brKey = new BufferedReader(new InputStreamReader(isKey));
            String line = brKey.readLine();
            brKey.close();
            if (line == null || !line.contains(":")) {
                throw new Exception("Invalid encrypted Explore API key format");
            }
            // A line such as "abc:def" splits into two parts and is accepted. A line with a second
            // colon splits into three parts and is rejected, and a line ending in ":" such as
            // "abc:" loses its trailing empty piece, leaving one part, and is also rejected.
            String[] parts = line.split(":");
            if (parts.length != 2) {
                throw new Exception("Invalid encrypted Explore API key format");
            }

            // The asset line puts the IV first, but decryptUniversal and
            // saveEncryptedExploreApiKey both take the ciphertext first and the IV second, so the
            // two parts are swapped when passed on.
            String ivKeyBase64 = parts[0].trim();
            String encryptedKeyPart = parts[1].trim();

            // If decryption throws, control jumps to the catch before the save, so a pair that
            // fails to decrypt is never written to preferences.
            decryptedExploreApiKey = KeystoreHelper.decryptUniversal(encryptedKeyPart, ivKeyBase64);

            // Save to SharedPreferences for next time using PreferencesHelper
            PreferencesHelper.saveEncryptedExploreApiKey(this, encryptedKeyPart, ivKeyBase64);
            AppLogger.log(TAG, "Explore API key decrypted successfully from asset.");

        } catch (Exception e) {
            // Any failure here leaves decryptedExploreApiKey null. The rest of onCreate still
            // runs; only the rows that call fetchOpenAIResponse depend on the key.
            AppLogger.log(TAG, "Failed to load Explore API key: " + e.getMessage());
        }
    }

    /*************************************************************************
     * FEATURED & MORE CATEGORIES
     *************************************************************************/
    private void populateFeaturedCards() {
        AppLogger.log(TAG, "populateFeaturedCards() called.");
        LinearLayout row = findViewById(R.id.row1Container);
        if (row == null) {
            AppLogger.log(TAG, "row1Container is null, skipping.");
            return;
        }
        // Clearing first leaves exactly the four cards below in this container, whatever the
        // layout or an earlier fill put there.
        row.removeAllViews();
        // Each row is {title, description, activity name}. The description also serves as the
        // prompt, so "Profile Tips" opens ProfileActivity with the extra prompt set to "Customize
        // your profile."
        String[][] data = new String[][] {
                {"Ask About Features", "Learn what EchoAI can do.", "InfoActivity"},
                {"Deep Think Mode", "Try Deep Think mode.", "DeepThinkActivity"},
                {"Web Search", "Explore the web with EchoAI.", "WebSearchActivity"},
                {"Profile Tips", "Customize your profile.", "ProfileActivity"}
        };
        for (String[] item : data) {
            LinearLayout card = createCard(item[0], item[1]);
            // The per-iteration final copies are what the anonymous listener captures, so each
            // card keeps its own target and prompt.
            final String activityName = item[2];
            final String prompt = item[1];
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.log(TAG, "Featured card clicked: " + activityName
                            + " prompt=" + prompt);
                    launchActivity(activityName, prompt);
                }
            });
            row.addView(card);
        }
    }

    private void populateMoreCategories() {
        AppLogger.log(TAG, "populateMoreCategories() called.");
        LinearLayout row = findViewById(R.id.row2Container);
        if (row == null) {
            AppLogger.log(TAG, "row2Container is null, skipping.");
            return;
        }
        row.removeAllViews();
        // Here the third column is an action id for handleCategoryAction rather than an activity
        // name. SendImage and TakePicture both open VisionActivity and differ only in the prompt
        // they pass.
        String[][] data = new String[][] {
                {"Generate Image", "Create an image with EchoAI.", "GenerateImage"},
                {"Send an Image", "Analyze an image.", "SendImage"},
                {"Take a Picture", "Capture a photo.", "TakePicture"},
                {"Voice Chat", "Talk with voice commands.", "VoiceChat"}
        };
        for (String[] item : data) {
            LinearLayout card = createCard(item[0], item[1]);
            final String action = item[2];
            final String prompt = item[1];
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.log(TAG, "MoreCategories card clicked: action=" + action
                            + " prompt=" + prompt);
                    handleCategoryAction(action, prompt);
                }
            });
            row.addView(card);
        }
    }

    /*************************************************************************
     * ECHOAI ART
     *************************************************************************/
    private void populateEchoAIArt() {
        AppLogger.log(TAG, "populateEchoAIArt() called.");
        LinearLayout row = findViewById(R.id.row3Container);
        if (row == null) {
            AppLogger.log(TAG, "row3Container is null, skipping.");
            return;
        }
        row.removeAllViews();
        // Each row is {title, prompt}. The prompt is shown as the card description and is also the
        // text sent to the image service on tap.
        String[][] data = new String[][] {
                {"Sunset Over Mountains", "A sunset over mountains."},
                {"Cat in Top Hat", "A cat wearing a top hat."},
                {"Futuristic Mars City", "A futuristic city on Mars."},
                {"Castle in Clouds", "A castle floating in clouds."},
                {"Underwater World", "An underwater fantasy scene."}
        };
        for (String[] item : data) {
            LinearLayout card = createCard(item[0], item[1]);
            final String artPrompt = item[1];
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.log(TAG, "EchoAIArt card clicked. Generating image for prompt="
                            + artPrompt);
                    startImageGenService(artPrompt);
                    // Closing this screen right after starting the service means the user leaves
                    // the explore screen while the image is generated.
                    finish();
                }
            });
            row.addView(card);
        }
    }

    /*************************************************************************
     * DYNAMIC CATEGORIES (Profile Data)
     *************************************************************************/
    private void populateDynamicCategories() {
        AppLogger.log(TAG, "populateDynamicCategories() called.");
        // keys and displayLabels are parallel arrays matched by index. Each non-empty preference
        // yields one row, titled with the label at the same index.
        SharedPreferences prefs = getSharedPreferences("EchoAI_Profile", MODE_PRIVATE);
        String[] keys = {
                "profile_hobbies",
                "profile_favorite_food",
                "profile_favorite_movie",
                "profile_favorite_book",
                "profile_favorite_music",
                "profile_favorite_place"
        };
        String[] displayLabels = {
                "Your Hobbies",
                "Favorite Food",
                "Favorite Movies",
                "Favorite Books",
                "Favorite Music",
                "Favorite Places"
        };
        for (int i = 0; i < keys.length; i++) {
            // The "" default turns a missing key into an empty string, and trim makes a
            // whitespace-only value count as empty, so either case adds no row.
            String val = prefs.getString(keys[i], "").trim();
            if (!val.isEmpty()) {
                AppLogger.log(TAG, "Found dynamic category: " + displayLabels[i] + " => " + val);
                // The stored value is treated as a comma-separated list. For example, "chess,
                // hiking" gives ten cards in one row, five for each item.
                List<DynamicCardData> cards = generateDynamicCardsFromItem(val, displayLabels[i]);
                addDynamicRow(displayLabels[i], cards);
            }
        }
    }

    /*************************************************************************
     * USER TOPICS
     *************************************************************************/
    private void populateUserTopics() {
        AppLogger.log(TAG, "populateUserTopics() called.");
        // Returning on an empty list avoids appending a titled row with no cards.
        List<String> topics = extractTopicsFromHistory();
        if (topics.isEmpty()) {
            return;
        }
        List<DynamicCardData> cards = new ArrayList<>();
        for (String t : topics) {
            // Each of the five draws is independent, so the same action can be picked twice for
            // one word and produce duplicate cards. No cap applies: 40 distinct words give 200
            // cards in the single "Your Topics" row, ordered by HashSet iteration rather than by
            // conversation order.
            for (int i = 0; i < 5; i++) {
                int randIndex = random.nextInt(POSSIBLE_ACTIONS.length);
                String actionId = POSSIBLE_ACTIONS[randIndex][0];
                String title = String.format(POSSIBLE_ACTIONS[randIndex][1], capitalize(t));
                String desc  = String.format(POSSIBLE_ACTIONS[randIndex][2], t);
                // For these cards the prompt sent on tap is the same text as the visible
                // description.
                cards.add(new DynamicCardData(actionId, title, desc, desc));
            }
        }
        addDynamicRow("Your Topics", cards);
    }

    private List<String> extractTopicsFromHistory() {
        AppLogger.log(TAG, "extractTopicsFromHistory() called.");
        // The stored history is a JSON array of message objects; the "[]" default makes an absent
        // history produce an empty list.
        String json = getSharedPreferences("EchoAI_Memory", MODE_PRIVATE)
                .getString("global_conversation_history", "[]");
        Set<String> wordSet = new HashSet<>();
        try {
            JSONArray msgs = new JSONArray(json);
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject obj = msgs.getJSONObject(i);
                // getBoolean throws if an entry has no isUser key. That exception ends the loop,
                // but words gathered before it are still returned, because wordSet lives outside
                // the try.
                if (obj.getBoolean("isUser") && obj.has("text")) {
                    String text = obj.getString("text").toLowerCase();
                    // Lowercasing before the split lets the set merge case variants. For example,
                    // "Tell me about Black holes!" yields tell, black and holes: "me" is too short
                    // and "about" is a stop word.
                    String[] parts = text.split("\\W+");
                    for (String w : parts) {
                        if (w.length() > 3 && !STOP_WORDS.contains(w)) {
                            wordSet.add(w);
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log(TAG, "Error extracting topics: " + e.getMessage());
        }
        return new ArrayList<>(wordSet);
    }

    /**
     * categoryName is used only in the log line. Items are split on commas, trimmed, and empty
     * pieces are skipped, so "a,,b" yields two items and ten cards.
     */
    private List<DynamicCardData> generateDynamicCardsFromItem(String itemList, String categoryName) {
        AppLogger.log(TAG, "generateDynamicCardsFromItem(): " + categoryName + " => " + itemList);
        List<DynamicCardData> cards = new ArrayList<>();
        String[] items = itemList.split(",");
        for (String s : items) {
            String item = s.trim();
            if (item.isEmpty()) continue;
            for (int i = 0; i < 5; i++) {
                int randIndex = random.nextInt(POSSIBLE_ACTIONS.length);
                String actionId = POSSIBLE_ACTIONS[randIndex][0];
                String title    = String.format(POSSIBLE_ACTIONS[randIndex][1], capitalize(item));
                String prompt   = String.format(POSSIBLE_ACTIONS[randIndex][2], item);
                cards.add(new DynamicCardData(actionId, title, prompt, prompt));
            }
        }
        return cards;
    }

    /*************************************************************************
     * GPT-GENERATED CATEGORIES
     *************************************************************************/
    private void populateGPTGeneratedCategories() {
        AppLogger.log(TAG, "populateGPTGeneratedCategories() called.");
        // The blocking request runs on a new thread because network I/O is not allowed on the main
        // thread. Any failure, whether network, non-200 or malformed JSON, is only logged, and no
        // row is added.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String prompt = "Based on user interests and conversation history in an app that deals with technology, art, science, and culture, suggest 5 new content categories. Return each category separated by '||'.";
                    // Uses at most 100 tokens at temperature 0.7.
                    String response = fetchOpenAIResponse(prompt, 100, 0.7);
                    // Pipes are regex alternation, so both are escaped to split on the literal
                    // "||". A reply with no separator becomes a single card.
                    final String[] categories = response.split("\\|\\|");

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Cards are built inside the posted runnable on the main thread. For
                            // example, "Robotics || Street Art" gives "Explore Robotics" and
                            // "Explore Street Art", both asking MainActivity.
                            List<DynamicCardData> cards = new ArrayList<>();
                            for (String cat : categories) {
                                String trimmed = cat.trim();
                                if (!trimmed.isEmpty()) {
                                    String title = "Explore " + capitalize(trimmed);
                                    String desc  = "Discover content related to " + trimmed;
                                    cards.add(new DynamicCardData("AskQuestion", title, desc, desc));
                                }
                            }
                            // The row is added only if at least one non-empty piece survived the
                            // split.
                            if (!cards.isEmpty()) {
                                addDynamicRow("More Categories", cards);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLogger.log(TAG, "GPT-generated categories error: " + e.getMessage());
                }
            }
        }).start();
    }

    /*************************************************************************
     * GPT-GENERATED DYNAMIC CATEGORIES
     *************************************************************************/
    private void populateGPTDynamicCategories() {
        AppLogger.log(TAG, "populateGPTDynamicCategories() called.");
        // Each entry is {row title, prompt}. Every entry gets its own thread and request, so the
        // four rows are appended in the order responses arrive, not in array order, and a failed
        // request simply leaves its row out.
        final String[][] gptCategories = new String[][] {
                {"Trending Technology", "Suggest 5 creative and current ideas about trending technology topics. Return each idea separated by '||'."},
                {"Art & Culture", "Suggest 5 creative ideas about art and culture topics. Return each idea separated by '||'."},
                {"Science & Innovation", "Suggest 5 creative ideas about science and innovation topics. Return each idea separated by '||'."},
                {"Lifestyle", "Suggest 5 creative ideas about lifestyle and wellness topics. Return each idea separated by '||'."}
        };
        for (String[] cat : gptCategories) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // cat is the enhanced-for variable, which is effectively final, so each
                        // thread captures its own entry.
                        String title = cat[0];
                        String prompt = cat[1];
                        String response = fetchOpenAIResponse(prompt, 100, 0.7);
                        String[] ideas = response.split("\\|\\|");
                        // Unlike the previous method, the card list is built on the background
                        // thread, and only the addDynamicRow call is posted to the main thread.
                        final List<DynamicCardData> cards = new ArrayList<>();
                        for (String idea : ideas) {
                            String trimmed = idea.trim();
                            if (!trimmed.isEmpty()) {
                                String cardTitle = title + ": " + trimmed;
                                String desc = "Learn more about " + trimmed;
                                // The card shows "Title: idea" and "Learn more about idea", but
                                // only the bare idea text is sent as the question.
                                cards.add(new DynamicCardData("AskQuestion", cardTitle, desc, trimmed));
                            }
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cards.isEmpty()) {
                                    addDynamicRow(title, cards);
                                }
                            }
                        });
                    } catch (Exception e) {
                        AppLogger.log(TAG, "GPT dynamic category error: " + e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Appends a bold title and a horizontally scrolling row of cards to exploreContent. It never
     * replaces anything, so two calls with the same title give two rows. An empty list still adds
     * a title over an empty scroller, which is why the callers that fetch remote data check for
     * emptiness first.
     */
    final void addDynamicRow(String rowTitle, List<DynamicCardData> cards) {
        AppLogger.log(TAG, "addDynamicRow(): " + rowTitle
                + " with " + cards.size() + " cards.");
        LinearLayout parentLayout = findViewById(R.id.exploreContent);
        if (parentLayout == null) {
            AppLogger.log(TAG, "exploreContent is null, skipping row.");
            return;
        }
        TextView tv = new TextView(this);
        tv.setText(rowTitle);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        tv.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Uses 24dp above and 8dp below, the same spacing as addRowTitle, so generated and fixed
        // rows line up.
        lp.setMargins(0, dpToPx(24), 0, dpToPx(8));
        tv.setLayoutParams(lp);
        parentLayout.addView(tv);
        HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        hsv.setHorizontalScrollBarEnabled(false);
        LinearLayout hLayout = new LinearLayout(this);
        hLayout.setOrientation(LinearLayout.HORIZONTAL);
        hLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The final loop variable gives each listener its own card data. Every tap is forwarded to
        // handleCardAction with that card's action id and prompt.
        for (final DynamicCardData c : cards) {
            LinearLayout card = createCard(c.getTitle(), c.getDescription());
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.log(TAG, "Dynamic card clicked: action=" + c.getActionId()
                            + " prompt=" + c.getPrompt());
                    handleCardAction(c.getActionId(), c.getPrompt());
                }
            });
            hLayout.addView(card);
        }
        hsv.addView(hLayout);
        parentLayout.addView(hsv);
    }

    /*************************************************************************
     * RANDOM DISCOVERIES
     *************************************************************************/
    private void populateRandomDiscoveries() {
        AppLogger.log(TAG, "populateRandomDiscoveries() called.");
        // Twelve fixed topics with five random actions each give 60 cards in one row. The topics
        // are already capitalized, so capitalize leaves them unchanged.
        String[] universal = {
                "Innovation","Space","Health","Education","Art","Economy",
                "Science","History","Culture","Technology","Nature","Sports"
        };
        List<DynamicCardData> randCards = new ArrayList<>();
        for (String u : universal) {
            for (int i = 0; i < 5; i++) {
                int randIndex = random.nextInt(POSSIBLE_ACTIONS.length);
                String actionId = POSSIBLE_ACTIONS[randIndex][0];
                String title    = String.format(POSSIBLE_ACTIONS[randIndex][1], capitalize(u));
                String desc     = String.format(POSSIBLE_ACTIONS[randIndex][2], u);
                randCards.add(new DynamicCardData(actionId, title, desc, desc));
            }
        }
        addDynamicRow("Random Discoveries", randCards);
    }

    /*************************************************************************
     * NEWS API
     *************************************************************************/
    private void populateNewsAPI() {
        AppLogger.log(TAG, "populateNewsAPI() called.");
        final LinearLayout parentLayout = findViewById(R.id.exploreContent);
        if (parentLayout == null) {
            AppLogger.log(TAG, "exploreContent is null, skipping news row.");
            return;
        }
        // The title and the empty row are attached right away, so the news row keeps its place
        // between the random discoveries and the infinite feed even though its cards arrive later
        // from the thread.
        addRowTitle(parentLayout, "Latest News");
        final HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hsv.setHorizontalScrollBarEnabled(false);
        final LinearLayout newsRow = new LinearLayout(this);
        newsRow.setOrientation(LinearLayout.HORIZONTAL);
        newsRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hsv.addView(newsRow);
        parentLayout.addView(hsv);

        // Hardcode NewsAPI key
        final String NEWS_API_KEY = "YOUR_NEWS_API_KEY";

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Requests top headlines for country=us, with the key passed as a query
                    // parameter.
                    String urlStr = "https://newsapi.org/v2/top-headlines?country=us&apiKey=" + NEWS_API_KEY;
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0");
                    // Connect and read each time out after 15 seconds. A timeout throws, which
                    // reaches the catch and shows the failure toast.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);

                    int code = conn.getResponseCode();
                    // On a non-200 code the body is read from the error stream, so the JSON status
                    // is still parsed and logged, and a status other than "ok" ends in the
                    // fallback card.
                    InputStream is = (code == 200) ? conn.getInputStream() : conn.getErrorStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    conn.disconnect();

                    JSONObject json = new JSONObject(sb.toString());

                    // Log the full JSON response for debugging
                    AppLogger.log(TAG, "NewsAPI response: " + json.toString());

                    // Check if the response status is "ok"
                    String status = json.optString("status", "");
                    ArrayList<String> headlines = new ArrayList<>();
                    if ("ok".equals(status)) {
                        JSONArray articles = json.optJSONArray("articles");
                        if (articles != null) {
                            for (int i = 0; i < articles.length(); i++) {
                                JSONObject article = articles.getJSONObject(i);
                                // Articles with an empty title are skipped. A description is
                                // appended only when it is neither empty nor the text null; for
                                // example, title "A" with description "B" becomes "A: B".
                                String title = article.optString("title", "");
                                String description = article.optString("description", "");
                                if (!title.isEmpty()) {
                                    if (!description.isEmpty() && !description.equals("null")) {
                                        title += ": " + description;
                                    }
                                    headlines.add(title);
                                }
                            }
                        }
                    } else {
                        // Handle API error response
                        AppLogger.log(TAG, "NewsAPI returned error status: " + status);
                    }

                    // Fallback if no news is found
                    if (headlines.isEmpty()) {
                        // Guarantees at least one card, so a successful response with no usable
                        // articles never leaves the row empty.
                        headlines.add("No news available.");
                    }

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Log and add news cards
                            for (String headline : headlines) {
                                AppLogger.log(TAG, "Adding news card: " + headline);
                                LinearLayout card = createCard("News", headline.trim());
                                card.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AppLogger.log(TAG, "News card clicked => userQuestion=" + headline);
                                        // Opens MainActivity with userQuestion set to "Tell me
                                        // more about " followed by the whole headline string.
                                        launchActivityWithData(MainActivity.class, "userQuestion",
                                                "Tell me more about " + headline);
                                    }
                                });
                                newsRow.addView(card);
                            }
                        }
                    });

                } catch (final Exception e) {
                    // On failure the title and the empty row stay on screen; the user only sees a
                    // toast.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ExploreActivity.this, "Failed to load news.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    AppLogger.log(TAG, "NewsAPI fetch error: " + e.getMessage());
                }
            }
        }).start();
    }

    /*************************************************************************
     * INFINITE FEED
     *************************************************************************/
    private void populateInfiniteFeed() {
        AppLogger.log(TAG, "populateInfiniteFeed() called.");
        final LinearLayout parentLayout = findViewById(R.id.exploreContent);
        if (parentLayout == null) {
            AppLogger.log(TAG, "exploreContent is null, skipping infinite feed.");
            return;
        }
        addRowTitle(parentLayout, "Infinite Feed");
        final HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hsv.setHorizontalScrollBarEnabled(false);
        final LinearLayout feedRow = new LinearLayout(this);
        feedRow.setOrientation(LinearLayout.HORIZONTAL);
        feedRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        hsv.addView(feedRow);
        parentLayout.addView(hsv);
        // The row starts holding just the Load More button, and nothing is fetched until it is
        // tapped.
        final TextView loadMore = createLoadMoreButton();
        feedRow.addView(loadMore);
        loadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLogger.log(TAG, "Load more clicked in Infinite Feed.");
                // Each tap fetches one more batch and appends it to the same row.
                fetchGptBatch(feedRow, loadMore);
            }
        });
    }

    final void fetchGptBatch(final LinearLayout feedRow, final TextView loadMore) {
        AppLogger.log(TAG, "fetchGptBatch() called.");
        // Removing the button first keeps it from being tapped again while a request is running.
        // It also lets the new cards go in ahead of it, since it is re-added at the end of both
        // the success and the failure path, keeping it last. After two successful batches the row
        // holds up to twenty idea cards followed by the button.
        feedRow.removeView(loadMore);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String theme = getUserInterestTheme();
                    AppLogger.log(TAG, "Generating GPT batch for theme=" + theme);
                    String prompt = "Generate 10 creative ideas about " + theme
                            + ". Separate each with '||'.";
                    // Uses 250 tokens at temperature 0.9, a larger budget than the category rows
                    // because ten ideas are asked for.
                    String resp = fetchOpenAIResponse(prompt, 250, 0.9);
                    final String[] ideas = resp.split("\\|\\|");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < ideas.length; i++) {
                                final String idea = ideas[i].trim();
                                if (!idea.isEmpty()) {
                                    AppLogger.log(TAG, "Adding idea card: " + idea);
                                    // Numbering restarts at 1 in each batch and comes from the
                                    // position in the split array, including empty pieces that
                                    // were skipped, so the numbers can jump.
                                    LinearLayout card = createCard("Idea " + (i + 1), idea);
                                    card.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v2) {
                                            // Tapping an idea sends its text unchanged as the
                                            // userQuestion extra to MainActivity.
                                            launchActivityWithData(
                                                    MainActivity.class, "userQuestion", idea);
                                        }
                                    });
                                    feedRow.addView(card);
                                }
                            }
                            feedRow.addView(loadMore);
                        }
                    });
                } catch (final Exception e) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ExploreActivity.this, "Failed to load ideas.", Toast.LENGTH_SHORT).show();
                            feedRow.addView(loadMore);
                        }
                    });
                    AppLogger.log(TAG, "GPT fetch error: " + e.getMessage());
                }
            }
        }).start();
    }

    final String getUserInterestTheme() {
        AppLogger.log(TAG, "getUserInterestTheme() called.");
        SharedPreferences prefs = getSharedPreferences("EchoAI_Profile", MODE_PRIVATE);
        // Fields are checked in order: hobbies, then favorite movie, then favorite music.
        String[] fields = {
                prefs.getString("profile_hobbies", ""),
                prefs.getString("profile_favorite_movie", ""),
                prefs.getString("profile_favorite_music", "")
        };
        for (String f : fields) {
            if (!f.trim().isEmpty()) {
                AppLogger.log(TAG, "Interest found => " + f);
                // Returns the first comma-separated item of the first non-empty field. For
                // example, empty hobbies and a movie value of "Alien, Heat" give "Alien".
                return f.split(",")[0].trim();
            }
        }
        AppLogger.log(TAG, "No interest found, defaulting to 'creativity'.");
        return "creativity";
    }

    /*************************************************************************
     * DAILY CHALLENGES & LEARNING PATHS
     *************************************************************************/
    private void populateDailyChallenges() {
        AppLogger.log(TAG, "populateDailyChallenges() called.");
        // The same three challenges are shown on every launch. Each becomes an AskQuestion card
        // titled "Challenge: …" that sends the challenge text to MainActivity.
        String[] challenges = {
                "Create a story about a time-traveling cat.",
                "Design a futuristic gadget.",
                "Ask EchoAI about a mystery in history."
        };
        List<DynamicCardData> cList = new ArrayList<>();
        for (String c : challenges) {
            cList.add(new DynamicCardData("AskQuestion", "Challenge: " + c, c, c));
        }
        addDynamicRow("Daily Challenges", cList);
    }

    private void populateLearningPaths() {
        AppLogger.log(TAG, "populateLearningPaths() called.");
        // The third column becomes the card's action id. InfoActivity and DeepThinkActivity are
        // routed by handleCardAction to launchActivity, while GenerateImage starts the image
        // service and closes this screen. The description doubles as the prompt.
        String[][] paths = new String[][]{
                {"Learn EchoAI Basics", "Start with the basics.", "InfoActivity"},
                {"Master Deep Thinking", "Explore Deep Think mode.", "DeepThinkActivity"},
                {"Image Creation 101", "Generate your first image.", "GenerateImage"}
        };
        List<DynamicCardData> cardList = new ArrayList<>();
        for (String[] p : paths) {
            cardList.add(new DynamicCardData(p[2], p[0], p[1], p[1]));
        }
        addDynamicRow("Learning Paths", cardList);
    }

    /*************************************************************************
     * RECENT IMAGES
     *************************************************************************/
    private void loadImageAsync(final String imageUrl, final ImageView imageView) {
        AppLogger.log(TAG, "loadImageAsync() for URL: " + imageUrl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = null;
                try {
                    if (imageUrl.startsWith("file://")) {
                        String path = imageUrl.substring(7);
                        AppLogger.log(TAG, "Loading local file image from " + path);
                        bmp = BitmapFactory.decodeFile(path);
                    } else {
                        HttpURLConnection conn = null;
                        InputStream in = null;
                        try {
                            URL url = new URL(imageUrl);
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            AppLogger.log(TAG, "HTTP connection established for " + imageUrl);
                            in = conn.getInputStream();
                            bmp = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (Exception ignored) {}
                            }
                            if (conn != null) {
                                conn.disconnect();
                            }
                        }
                    }
                    // A null bitmap, from a decode that could not read the data, gets the same
                    // fallback icon as an exception does.
                    final Bitmap finalBmp = bmp;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalBmp != null) {
                                AppLogger.log(TAG, "Image download success for " + imageUrl);
                                imageView.setImageBitmap(finalBmp);
                            } else {
                                AppLogger.log(TAG, "Bitmap is null for " + imageUrl + ", setting fallback icon.");
                                imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLogger.log(TAG, "Error loading image " + imageUrl
                            + ": " + e.getMessage());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                        }
                    });
                }
            }
        }).start();
    }

    private LinearLayout createImageCard(String url) {
        AppLogger.log(TAG, "createImageCard() for URL: " + url);
        LinearLayout card = new LinearLayout(this);
        // Uses the same 200dp width, right margin, background and padding as createCard, so image
        // cards line up with text cards.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, dpToPx(8), 0);
        card.setLayoutParams(lp);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_background);
        card.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        ImageView iv = new ImageView(this);
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(120));
        iv.setLayoutParams(ivLp);
        card.addView(iv);
        // The load starts as soon as the view exists, so the card appears blank and the bitmap is
        // set later on the main thread.
        loadImageAsync(url, iv);
        TextView captionTv = new TextView(this);
        captionTv.setText("Tap to open");
        captionTv.setTextColor(0xFFBBBBBB);
        captionTv.setTextSize(14);
        LinearLayout.LayoutParams cLp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        cLp.setMargins(0, dpToPx(4), 0, 0);
        captionTv.setLayoutParams(cLp);
        card.addView(captionTv);
        return card;
    }

    private List<String> getRecentImagesFromHistory() {
        AppLogger.log(TAG, "getRecentImagesFromHistory() called.");
        List<String> images = new ArrayList<>();
        String json = getSharedPreferences("EchoAI_Memory", MODE_PRIVATE)
                .getString("global_conversation_history", "[]");
        try {
            JSONArray msgs = new JSONArray(json);
            for (int i = 0; i < msgs.length(); i++) {
                JSONObject obj = msgs.getJSONObject(i);
                // optBoolean defaults to false, so entries without isImage are skipped quietly.
                // getString("imageUrl") throws if an image entry lacks that key, which ends the
                // scan while keeping the URLs already found.
                if (obj.optBoolean("isImage", false)) {
                    String imgUrl = obj.getString("imageUrl");
                    AppLogger.log(TAG, "Found imageUrl in history: " + imgUrl);
                    // Blank URLs are dropped. contains() removes duplicates while keeping the
                    // order of first appearance.
                    if (!imgUrl.trim().equals("") && !images.contains(imgUrl)) {
                        images.add(imgUrl);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log(TAG, "Error retrieving recent images: " + e.getMessage());
        }
        return images;
    }

    private void populateRecentImages() {
        AppLogger.log(TAG, "populateRecentImages() called.");
        LinearLayout parentLayout = findViewById(R.id.exploreContent);
        if (parentLayout == null) {
            AppLogger.log(TAG, "exploreContent is null, skipping recent images row.");
            return;
        }
        addRowTitle(parentLayout, "Recent Images");
        HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        hsv.setHorizontalScrollBarEnabled(false);
        LinearLayout imagesRow = new LinearLayout(this);
        imagesRow.setOrientation(LinearLayout.HORIZONTAL);
        imagesRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        List<String> recentImages = getRecentImagesFromHistory();
        // With no images, one placeholder text card is shown without any click listener.
        if (recentImages.isEmpty()) {
            AppLogger.log(TAG, "No recent images found in conversation history.");
            imagesRow.addView(createCard("Recent Images", "No recent images found."));
        } else {
            for (final String url : recentImages) {
                LinearLayout card = createImageCard(url);
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLogger.log(TAG, "Recent Image card clicked => " + url);
                        // Builds the Intent directly, passing the URL under the imageUrl extra to
                        // VisionActivity.
                        Intent i = new Intent(ExploreActivity.this, VisionActivity.class);
                        i.putExtra("imageUrl", url);
                        startActivity(i);
                    }
                });
                imagesRow.addView(card);
            }
        }
        hsv.addView(imagesRow);
        parentLayout.addView(hsv);
    }

    /*************************************************************************
     * RECENT SEARCHES
     *************************************************************************/
    private void populateRecentSearches() {
        AppLogger.log(TAG, "populateRecentSearches() called.");
        LinearLayout parentLayout = findViewById(R.id.exploreContent);
        if (parentLayout == null) {
            AppLogger.log(TAG, "exploreContent is null, skipping recent searches row.");
            return;
        }
        addRowTitle(parentLayout, "Recent Searches");

        // Create HorizontalScrollView to hold search cards
        HorizontalScrollView hsv = new HorizontalScrollView(this);
        hsv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        hsv.setHorizontalScrollBarEnabled(false);

        // Create a horizontal layout to hold the search cards
        LinearLayout searchesRow = new LinearLayout(this);
        searchesRow.setOrientation(LinearLayout.HORIZONTAL);
        searchesRow.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Add a fixed set of sample searches
        String[] recentSearches = { "Weather", "News", "Local Events" };
        for (String search : recentSearches) {
            AppLogger.log(TAG, "Adding recent search: " + search);

            // Create a card for each search query
            LinearLayout card = createCard("Search: " + search, "Tap to search " + search);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLogger.log(TAG, "Recent Search card clicked => " + search);
                    launchActivityWithData(WebSearchActivity.class, "searchQuery", search);
                }
            });

            // Add the generated card to the row
            searchesRow.addView(card);
        }

        // Add searchesRow to the HorizontalScrollView and then to the parent layout
        hsv.addView(searchesRow);
        parentLayout.addView(hsv);
    }

    /*************************************************************************
     * CARD & ACTION HANDLING
     *************************************************************************/
    final void handleCardAction(String actionId, String prompt) {
        AppLogger.log(TAG, "handleCardAction(): actionId=" + actionId
                + ", prompt=" + prompt);
        // Maps an action id to a target. GenerateImage starts the service and closes this screen;
        // DeepThink, WebSearch, and AskQuestion or Discuss open their activities with
        // deepThinkTopic, searchQuery and userQuestion respectively. Every id produced by
        // POSSIBLE_ACTIONS, the GPT rows, the challenges and the learning paths has a branch here,
        // so the toast appears only for other ids.
        if ("GenerateImage".equals(actionId)) {
            startImageGenService(prompt);
            finish();
        } else if ("DeepThink".equals(actionId)) {
            launchActivityWithData(DeepThinkActivity.class, "deepThinkTopic", prompt);
        } else if ("WebSearch".equals(actionId)) {
            launchActivityWithData(WebSearchActivity.class, "searchQuery", prompt);
        } else if ("AskQuestion".equals(actionId) || "Discuss".equals(actionId)) {
            launchActivityWithData(MainActivity.class, "userQuestion", prompt);
        } else if ("InfoActivity".equals(actionId) || "DeepThinkActivity".equals(actionId)) {
            // The learning-path ids are activity names, so they are forwarded to launchActivity.
            // DeepThinkActivity therefore ends up with the same target and extra key as DeepThink.
            launchActivity(actionId, prompt);
        } else {
            Toast.makeText(this, "Unknown action: " + actionId, Toast.LENGTH_SHORT).show();
            AppLogger.log(TAG, "Unknown actionId: " + actionId);
        }
    }

    /**
     * Resolves the activity names used by the featured row and the learning paths. InfoActivity
     * and ProfileActivity receive the text under prompt, DeepThinkActivity under deepThinkTopic
     * and WebSearchActivity under searchQuery; any other name only shows a toast.
     */
    private void launchActivity(String activityName, String prompt) {
        AppLogger.log(TAG, "launchActivity(): activityName=" + activityName
                + ", prompt=" + prompt);
        if ("InfoActivity".equals(activityName)) {
            launchActivityWithData(InfoActivity.class, "prompt", prompt);
        } else if ("DeepThinkActivity".equals(activityName)) {
            launchActivityWithData(DeepThinkActivity.class, "deepThinkTopic", prompt);
        } else if ("WebSearchActivity".equals(activityName)) {
            launchActivityWithData(WebSearchActivity.class, "searchQuery", prompt);
        } else if ("ProfileActivity".equals(activityName)) {
            launchActivityWithData(ProfileActivity.class, "prompt", prompt);
        } else {
            Toast.makeText(this, "No action assigned.", Toast.LENGTH_SHORT).show();
            AppLogger.log(TAG, "No action assigned for activityName=" + activityName);
        }
    }

    /**
     * Resolves the action ids of the second static row. GenerateImage behaves as in
     * handleCardAction, the two image actions open VisionActivity and VoiceChat opens
     * VoiceActivity, each with the text under prompt.
     */
    private void handleCategoryAction(String action, String prompt) {
        AppLogger.log(TAG, "handleCategoryAction(): action=" + action
                + ", prompt=" + prompt);
        if ("GenerateImage".equals(action)) {
            startImageGenService(prompt);
            finish();
        } else if ("SendImage".equals(action) || "TakePicture".equals(action)) {
            launchActivityWithData(VisionActivity.class, "prompt", prompt);
        } else if ("VoiceChat".equals(action)) {
            launchActivityWithData(VoiceActivity.class, "prompt", prompt);
        } else {
            Toast.makeText(this, "Action not defined.", Toast.LENGTH_SHORT).show();
            AppLogger.log(TAG, "Action not defined: " + action);
        }
    }

    /*************************************************************************
     * UI HELPER
     *************************************************************************/
    private void addRowTitle(LinearLayout parent, String title) {
        // Uses the same styling and spacing as the title that addDynamicRow writes, for rows that
        // build their own scroller.
        AppLogger.log(TAG, "addRowTitle(): " + title);
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        tv.setTypeface(null, Typeface.BOLD);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dpToPx(24), 0, dpToPx(8));
        tv.setLayoutParams(lp);
        parent.addView(tv);
    }

    private TextView createLoadMoreButton() {
        // Returns an unattached TextView with no listener; the caller adds it to the row and sets
        // the click handler.
        AppLogger.log(TAG, "createLoadMoreButton() called.");
        TextView tv = new TextView(this);
        tv.setText("Load More");
        tv.setTextColor(0xFF00AAFF);
        tv.setTextSize(16);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, dpToPx(8), 0, 0);
        tv.setLayoutParams(lp);
        return tv;
    }

    /*************************************************************************
     * OPENAI CALL (using the decrypted Explore API key)
     *************************************************************************/
    final String fetchOpenAIResponse(String prompt, int maxTokens, double temperature) throws Exception {
        AppLogger.log(TAG, "fetchOpenAIResponse(): prompt=" + prompt
                + ", maxTokens=" + maxTokens
                + ", temperature=" + temperature);
        // Sends a two-message chat, a fixed system message followed by the user prompt. The call
        // blocks on network I/O, so every caller runs it on its own thread. It returns the first
        // choice's content, and throws with the response body in the message on any non-200 code;
        // missing JSON fields throw too.
        JSONArray messages = new JSONArray();
        messages.put(new JSONObject()
                .put("role", "system")
                .put("content", "You are a helpful assistant."));
        messages.put(new JSONObject()
                .put("role", "user")
                .put("content", prompt));

        JSONObject body = new JSONObject();
        body.put("model", "gpt-3.5-turbo");
        body.put("messages", messages);
        body.put("max_tokens", maxTokens);
        body.put("temperature", temperature);

        AppLogger.log(TAG, "Sending POST to OpenAI Chat Completion endpoint...");
        URL url = new URL("https://api.openai.com/v1/chat/completions");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");

        // Use the dynamically decrypted Explore API key
        conn.setRequestProperty("Authorization", "Bearer " + decryptedExploreApiKey);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setDoOutput(true);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);

        // The body is written as UTF-8 before getResponseCode, which completes the request and
        // waits for the reply.
        OutputStream os = conn.getOutputStream();
        os.write(body.toString().getBytes("UTF-8"));
        os.close();

        int code = conn.getResponseCode();
        AppLogger.log(TAG, "OpenAI responseCode=" + code);
        // Reading the error stream on failure lets the error body be logged and carried in the
        // thrown exception.
        InputStream is = (code == 200) ? conn.getInputStream() : conn.getErrorStream();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        conn.disconnect();

        if (code != 200) {
            AppLogger.log(TAG, "OpenAI error => " + sb.toString());
            throw new Exception("OpenAI API error: " + sb.toString());
        }

        JSONObject root = new JSONObject(sb.toString());
        JSONArray choices = root.getJSONArray("choices");
        // Only the first choice is used. For example, {"choices":[{"message":{"content":"A ||
        // B"}}]} returns "A || B", which the callers then split.
        JSONObject firstChoice = choices.getJSONObject(0);
        JSONObject msgObj = firstChoice.getJSONObject("message");
        String content = msgObj.getString("content");
        AppLogger.log(TAG, "OpenAI success => content length=" + content.length());
        return content;
    }

    /*************************************************************************
     * CARD CREATORS
     *************************************************************************/
    final LinearLayout createCard(String title, String description) {
        // Builds a 200dp-wide vertical card with an 8dp right margin that separates neighbours and
        // 16dp padding. It holds a bold 16sp title and a grey 14sp description with a 4dp gap. The
        // caller attaches the listener and adds the card to a row.
        AppLogger.log(TAG, "createCard(): title=" + title + ", desc=" + description);
        LinearLayout card = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(200), LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, dpToPx(8), 0);
        card.setLayoutParams(lp);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundResource(R.drawable.card_background);
        card.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));

        TextView tvT = new TextView(this);
        tvT.setText(title);
        tvT.setTextColor(Color.WHITE);
        tvT.setTextSize(16);
        tvT.setTypeface(null, Typeface.BOLD);
        card.addView(tvT);

        TextView tvD = new TextView(this);
        tvD.setText(description);
        tvD.setTextColor(0xFFBBBBBB);
        tvD.setTextSize(14);
        LinearLayout.LayoutParams dLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        dLp.setMargins(0, dpToPx(4), 0, 0);
        tvD.setLayoutParams(dLp);
        card.addView(tvD);

        return card;
    }

    /*************************************************************************
     * PRIVATE HELPERS
     *************************************************************************/
    private void startImageGenService(String prompt) {
        // Starts ImageGen as a started service with the prompt under textPrompt and shows a toast.
        // If startService throws, a failure toast is shown instead; either way the callers still
        // close this screen afterwards.
        AppLogger.log(TAG, "startImageGenService(): prompt=" + prompt);
        try {
            Intent intent = new Intent(this, ImageGen.class);
            intent.putExtra("textPrompt", prompt);
            startService(intent);
            Toast.makeText(this, "Generating image: " + prompt, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to generate image.", Toast.LENGTH_SHORT).show();
            AppLogger.log(TAG, "ImageGen error: " + e.getMessage());
        }
    }

    private String capitalize(String s) {
        // Null and empty strings are returned unchanged. Otherwise only the first character is
        // upper-cased, using Locale.US so the result does not depend on the device locale; "space"
        // becomes "Space".
        if (s == null || s.isEmpty()) return s;
        return s.substring(0, 1).toUpperCase(Locale.US) + s.substring(1);
    }

    private int dpToPx(int dp) {
        // Multiplies by the display density and rounds. At density 2.75, 16dp gives 44px and 24dp
        // gives 66px.
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }
}
