/*
 * Robolectric tests of MainActivity's chat screen. They cover typed and quick-prompt messages with
 * their typed-out replies, phrases that route to other screens or to the ImageGen service,
 * remembered likings, archived conversations, long-press actions, voice broadcasts and the
 * more-options menu. setUp prepares the application and key through TestSupport. launch() builds
 * the activity from the package's launch intent and keeps the controller and activity that the
 * helpers use. StandIn's request log is never cleared in this class, so tests compare counts taken
 * before and after a step rather than absolute counts.
 */
package com.example.echoai;

import static com.example.echoai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.example.keystorehelper.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.standInsAndKeys(app);
    }

    /**
     * Building from the package manager's launch intent runs the same path a launcher would. It
     * fails early if MainActivity is not the launch target.
     */
    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        return activity;
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.messageInput)).setText(text);
        activity.findViewById(R.id.sendButton).performClick();
    }

    /**
     * Throws IndexOutOfBoundsException on an empty chat, so it is only called once a row is
     * expected.
     */
    private ChatMessage last() {
        return activity.chatMessages.get(activity.chatMessages.size() - 1);
    }

    /**
     * Counts substring matches, so a URL path or a quoted piece of a JSON body can both serve as
     * the filter.
     */
    private int requestsTo(String path) {
        int n = 0;
        for (String r : StandIn.requests()) if (r.contains(path)) n++;
        return n;
    }

    @Test
    public void launcherIntentShowsInputSendAndPrompts() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        launch();
        assertTrue(activity.findViewById(R.id.messageInput).isShown());
        assertEquals("Send", ((Button) activity.findViewById(R.id.sendButton)).getText().toString());
        assertEquals("Hello", ((Button) activity.findViewById(R.id.promptHello)).getText().toString());
        assertTrue(activity.findViewById(R.id.promptJoke).isShown());
        assertTrue(activity.findViewById(R.id.promptCapabilities).isShown());
        assertTrue(activity.findViewById(R.id.promptHelp).isShown());
    }

    @Test
    public void typedMessageGetsItsReplyTypedOutAndCodeGetsACodeRow() {
        launch();
        type("Show me some code for a greeting");
        assertEquals("Show me some code for a greeting", activity.chatMessages.get(0).getText());
        // A reply that contains code is split into a prose row and a separate row whose input mode
        // is "code", giving three rows in all.
        waitFor("a code row", () -> activity.chatMessages.size() == 3 && "code".equals(last().getInputMode()));
        ChatMessage prose = activity.chatMessages.get(1);
        // The prose row keeps the newline that came before the code.
        assertEquals("About Show me some code for a greeting.\n", prose.getText());
        assertTrue(last().getText().contains("System.out.println(\"Show me some code for a greeting\");"));
        // The most recent recorded request carries TestSupport.KEY as its bearer token.
        assertTrue(StandIn.requests().get(StandIn.requests().size() - 1).contains("Bearer " + TestSupport.KEY));
        ListView list = activity.findViewById(R.id.chatListView);
        // A ListView has no child views until it is measured and laid out. 480 by 2000 pixels
        // gives room for all three rows, so getChildAt(2) is the code row with its WebView.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        assertNotNull(list.getChildAt(2).findViewById(R.id.codeBlockWebView));
    }

    @Test
    public void emptyFieldSendsNothing() {
        launch();
        int before = requestsTo("/v1/chat/completions");
        // Whitespace-only input adds no row, leaves the field as typed and sends no request.
        type("   ");
        assertTrue(activity.chatMessages.isEmpty());
        assertEquals("   ", ((EditText) activity.findViewById(R.id.messageInput)).getText().toString());
        assertEquals(before, requestsTo("/v1/chat/completions"));
    }

    @Test
    public void quickPromptSendsItsQuestion() {
        launch();
        activity.findViewById(R.id.promptJoke).performClick();
        assertEquals("Tell me a joke", activity.chatMessages.get(0).getText());
        waitFor("the reply", () -> activity.chatMessages.size() == 2 && "About Tell me a joke.".equals(last().getText()));
        // Once the chat has messages, the empty-chat prompts are no longer shown.
        assertFalse(activity.emptyChatContainer.isShown());
    }

    @Test
    public void whoAreYouGetsTheCannedAnswerWithoutARequest() {
        launch();
        // The canned answer is produced locally, so the count of chat requests stays the same.
        int before = requestsTo("/v1/chat/completions");
        type("Who are you?");
        assertTrue(last().getText().startsWith("I am EchoAI."));
        assertEquals(before, requestsTo("/v1/chat/completions"));
    }

    @Test
    public void explainYourCodeShowsTheSelfDescriptionAsCode() {
        launch();
        type("Please explain your code");
        assertEquals("code", last().getInputMode());
        // The self-description arrives as a code row that names the app's screens.
        assertTrue(last().getText().startsWith("MainActivity is the chat screen"));
        assertTrue(last().getText().contains("VisionActivity reads the text in a picture"));
    }

    @Test
    public void searchTheWebOpensWebSearchWithTheText() {
        launch();
        // Text asking to search the web opens WebSearchActivity with the full text as searchQuery.
        // The second message shows that web search wins when deep think is also asked for.
        type("search the web for volcano");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("search the web for volcano", started.getStringExtra("searchQuery"));

        type("deep think and web search about comet tails");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("deep think and web search about comet tails", started.getStringExtra("searchQuery"));
    }

    @Test
    public void deepThinkRequestOpensDeepThinkWithTheText() {
        launch();
        // Deep think on its own opens DeepThinkActivity with the full text as deepThinkTopic.
        type("deep think about tides");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeepThinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("deep think about tides", started.getStringExtra("deepThinkTopic"));
    }

    @Test
    public void imageRequestBecomesAnImageRowAndAFailedOneEndsTheWait() {
        launch();
        type("Generate a CGI image of a red fox in a café");
        // An image request starts the ImageGen service instead of sending a chat request.
        // Robolectric only records the service intent, so the test runs the service by hand with
        // that same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ImageGen.class.getName(), service.getComponent().getClassName());
        assertEquals("Generate a CGI image of a red fox in a café", service.getStringExtra("textPrompt"));
        Robolectric.buildIntentService(ImageGen.class, service).create().handleIntent().destroy();
        waitFor("the image row", () -> last().isImage());
        // Exactly one request carries the prompt, accented character included, in its JSON body.
        assertEquals(1, requestsTo("\"prompt\":\"Generate a CGI image of a red fox in a café\""));
        // The image row's URL has a hex file name under the generated path.
        assertTrue(last().getImageUrl().matches("https://api.openai.com/generated/[0-9a-f]+\\.png"));
        assertEquals(View.GONE, activity.findViewById(R.id.imageLoadingSpinner).getVisibility());

        // With the image key cleared, a second run still sends a request, whose header carries
        // null as the key. The failure hides the spinner and adds no row.
        PreferencesHelper.clearEncryptedImageGenApiKey(app);
        int rows = activity.chatMessages.size();
        Robolectric.buildIntentService(ImageGen.class, service).create().handleIntent().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(StandIn.requests().get(StandIn.requests().size() - 1).contains("Bearer null"));
        assertEquals(View.GONE, activity.findViewById(R.id.imageLoadingSpinner).getVisibility());
        assertEquals(rows, activity.chatMessages.size());
    }

    @Test
    public void aRecycledImageRowShowsOnlyItsNewImage() throws Exception {
        launch();
        // Two image rows: a local file that can load, and an ftp URL that the second row will show
        // in place of it.
        activity.addImageMessage(new File("src/test/resources/vision/words.png").getAbsolutePath(), false);
        activity.addImageMessage("ftp://example.com/unreachable.png", false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View row = activity.chatAdapter.getView(0, null, content);
        content.addView(row);
        // Passing the first row as the convert view for position 1 makes the adapter reuse it, so
        // one ImageView now belongs to the second image.
        assertSame(row, activity.chatAdapter.getView(1, row, content));
        ImageView image = row.findViewById(R.id.imageMessage);
        Drawable placeholder = image.getDrawable();
        // Gives the first image's background load about 1.5 seconds (10 times 100 ms of looper
        // time plus 50 ms of real sleep) to finish. The real sleep lets worker threads progress,
        // and idling runs whatever they post back.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertSame("the first image's late load leaves the row alone", placeholder, image.getDrawable());
    }

    @Test
    public void drawerIsAQuestionAndDrawAnImageCommand() {
        launch();
        // "drawer" contains the letters of "draw" but starts no service and gets a chat reply;
        // "draw a lighthouse" does start ImageGen.
        type("Where is the kitchen drawer?");
        assertNull(shadowOf(app).getNextStartedService());
        waitFor("the reply", () -> activity.chatMessages.size() == 2);
        type("Please draw a lighthouse");
        assertEquals(ImageGen.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aLikingIsRememberedListedAndCleared() {
        launch();
        type("I like green tea");
        waitFor("the memory fact", () -> activity.getMemoriesString().equals("User likes green tea"));
        MemoryActivity memory = Robolectric.buildActivity(MemoryActivity.class).setup().get();
        ListView list = memory.findViewById(R.id.memoryListView);
        assertEquals("User likes green tea", list.getAdapter().getItem(0));
        memory.findViewById(R.id.clearMemoryButton).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(memory.findViewById(R.id.emptyMemoryText).isShown());
    }

    @Test
    public void newConversationArchivesWithATopicThatSurvivesARestart() {
        launch();
        activity.findViewById(R.id.promptHello).performClick();
        // The first wait sees the reply row begin; the second waits until typing ends, so the
        // archive holds the full reply.
        waitFor("the reply", () -> activity.chatMessages.size() == 2 && !last().getText().isEmpty());
        waitFor("the typing to end", () -> last().getText().equals("About Hello."));
        activity.findViewById(R.id.newConversationButton).performClick();
        assertTrue(activity.chatMessages.isEmpty());
        // The topic title is set some time after archiving, hence the wait on session 0's title.
        waitFor("the topic", () -> "Hello".equals(activity.conversationSessions.get(0).getTitle()));
        activity.finish();

        // A new MainActivity instance loads the history again: one entry titled Hello that holds
        // both messages, showing the archive outlives the first instance.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView history = restarted.findViewById(R.id.conversationHistoryListView);
        assertEquals(1, history.getAdapter().getCount());
        TextView row = (TextView) history.getAdapter().getView(0, null, history);
        assertEquals("Hello", row.getText().toString());
        assertEquals(2, restarted.conversationSessions.get(0).getMessages().size());
    }

    /**
     * Calls the chat list's long-click listener directly, finds the option by its label in the
     * newest dialog, clicks it and idles the main looper. An unknown label fails with an
     * AssertionError.
     */
    private void longPress(int position, String choice) {
        ListView list = activity.findViewById(R.id.chatListView);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(choice)) {
                shadowOf(dialog).clickOnItem(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + choice);
    }

    @Test
    public void longPressCopiesSpeaksEditsAndRegenerates() {
        launch();
        activity.findViewById(R.id.promptHello).performClick();
        waitFor("the reply", () -> activity.chatMessages.size() == 2 && last().getText().equals("About Hello."));

        longPress(1, "Speak Message");
        // Speak goes through TextToSpeech, whose last spoken text Robolectric's shadow records.
        assertEquals("About Hello.", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());

        longPress(1, "Copy Message");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("About Hello.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Edit opens a dialog whose whole view is an EditText; the positive button replaces the
        // message text.
        longPress(0, "Edit Message");
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = (EditText) shadowOf(edit).getView();
        field.setText("Good morning");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Good morning", activity.chatMessages.get(0).getText());

        // Regenerate on the reply row appends a new reply to the edited question, making three
        // rows, rather than replacing row 1.
        longPress(1, "Regenerate Response");
        waitFor("the new reply", () -> activity.chatMessages.size() == 3 && last().getText().equals("About Good morning."));
    }

    @Test
    public void messageFieldHidesThePromptsWithoutOpeningTheSideMenu() {
        launch();
        EditText input = activity.findViewById(R.id.messageInput);
        // Focusing the field hides the prompt area and leaves the side menu hidden; clearing focus
        // shows the prompts again because the chat is still empty.
        input.requestFocus();
        assertEquals(View.GONE, activity.emptyChatContainer.getVisibility());
        assertEquals(View.GONE, activity.sideMenu.getVisibility());
        input.clearFocus();
        assertEquals(View.VISIBLE, activity.emptyChatContainer.getVisibility());
    }

    @Test
    public void voiceBroadcastsReachTheChatAndCannedAnswersAreSpoken() {
        launch();
        // A VOICE_RECOGNIZED broadcast adds a user row in "voice" mode. The canned answer is sent
        // back as a SPEAK_RESPONSE broadcast, and lastInputWasVoice is reset afterwards.
        app.sendBroadcast(new Intent("VOICE_RECOGNIZED").putExtra("voiceText", "what's your name"));
        waitFor("the canned answer", () -> activity.chatMessages.size() == 2);
        assertEquals("voice", activity.chatMessages.get(0).getInputMode());
        Intent spoken = null;
        // Keeps the last SPEAK_RESPONSE among every broadcast sent so far.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("SPEAK_RESPONSE".equals(i.getAction())) spoken = i;
        assertEquals(last().getText(), spoken.getStringExtra("responseText"));
        assertFalse(activity.lastInputWasVoice);

        // VOICE_RESULT_FOR_MAIN_CHAT adds its resultMessage as a row that is not from the user.
        app.sendBroadcast(new Intent("VOICE_RESULT_FOR_MAIN_CHAT").putExtra("resultMessage", "It is sunny."));
        waitFor("the result row", () -> last().getText().equals("It is sunny."));
        assertFalse(last().isUser());

        // The row count is taken after destroy, so any row the following broadcast added would
        // show up as a difference once the looper idles.
        controller.pause().stop().destroy();
        int rows = activity.chatMessages.size();
        app.sendBroadcast(new Intent("VOICE_RESULT_FOR_MAIN_CHAT").putExtra("resultMessage", "It is raining."));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("a closed screen takes no broadcasts", rows, activity.chatMessages.size());
    }

    @Test
    public void moreOptionsItemsOpenTheirScreens() {
        launch();
        // Each of these items starts its activity, checked in order through the application's next
        // started activity.
        Object[][] expected = {
                {R.id.menu_profile, ProfileActivity.class},
                {R.id.menu_info, InfoActivity.class},
                {R.id.menu_developer, DeveloperActivity.class},
                {R.id.menu_deep_think, DeepThinkActivity.class},
        };
        for (Object[] e : expected) {
            clickMenu((Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Gallery uses startActivityForResult with ACTION_PICK.
        clickMenu(R.id.menu_open_gallery);
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A row is added first so New conversation has something to archive, which yields one
        // session.
        activity.addMessage("Hi", true, "text");
        clickMenu(R.id.menu_new_conversation);
        assertEquals(1, activity.conversationSessions.size());
        clickMenu(R.id.menu_exit);
        assertTrue(activity.isFinishing());
    }

    /**
     * Opens the popup afresh for each item and reads the newest one. It asserts the item exists,
     * then calls the listener directly.
     */
    private void clickMenu(int id) {
        activity.findViewById(R.id.moreOptionsButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertNotNull(menu.findItem(id));
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(id));
    }
}
