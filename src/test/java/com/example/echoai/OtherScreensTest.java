/*
 * Builds each screen with Robolectric, then acts on it as a user would: clicking views and dialog
 * buttons, typing text and picking list items. It then checks the visible text, started intents,
 * dialog state, spoken text or saved SharedPreferences. Answers arrive from worker threads, so
 * assertions on them sit behind TestSupport.waitFor, which runs the main looper until the expected
 * text shows up. setUp stores the keys before every test, and the private helpers find rows by
 * tag, gather a view tree's text or locate a card by its title.
 */
package com.example.echoai;

import static com.example.echoai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

import standin.StandIn;

/** Deep Think, Web Search, Explore, Profile, Info and Voice Settings, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs before any activity is built, so each screen finds its keys already stored when it
        // starts.
        TestSupport.standInsAndKeys(app);
    }

    /** The text of the view tagged tag in row position of the list. */
    private static String rowText(ListView list, int position, String tag) {
        // The adapter's items are the row views themselves, so the item is cast to View and
        // searched by tag; a missing tag makes findViewWithTag return null and getText throw
        // NullPointerException.
        return ((TextView) ((View) list.getAdapter().getItem(position)).findViewWithTag(tag)).getText().toString();
    }

    private static String historyEntry(android.app.Activity activity, int position) {
        // History entries are compared through their toString, which reads like "Q: question | A:
        // answer".
        return ((ListView) activity.findViewById(R.id.conversationHistoryListView)).getAdapter().getItem(position).toString();
    }

    private static void send(android.app.Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.messageInput)).setText(text);
        // Only starts the request; the reply comes later, so callers wait for it with waitFor.
        activity.findViewById(R.id.sendButton).performClick();
    }

    // ---- Deep Think --------------------------------------------------------------------------

    private DeepThinkActivity deepThink(String topic) {
        Intent intent = new Intent(app, DeepThinkActivity.class).putExtra("deepThinkTopic", topic);
        // setup() takes the activity through create, start and resume, so the topic from the extra
        // is asked at once, with no typing.
        return Robolectric.buildActivity(DeepThinkActivity.class, intent).setup().get();
    }

    @Test
    public void deepThinkStreamsItsReasoningAndFinalAnswer() {
        DeepThinkActivity activity = deepThink("why is the sky blue");
        ListView chat = activity.findViewById(R.id.chatListView);
        // The answer streams in, so waiting only for one row could pass before the final answer is
        // written; both the count and the prefix are checked.
        waitFor("the final answer", () -> chat.getAdapter().getCount() == 1
                && rowText(chat, 0, "finalAnswerView").startsWith("About why is the sky blue"));
        assertTrue(rowText(chat, 0, "thoughtView").startsWith("Step 1: I read the question about why is the sky blue."));
        assertTrue(historyEntry(activity, 0).startsWith("Q: why is the sky blue | A: About why is the sky blue"));
    }

    @Test
    public void deepThinkNewConversationAndClearHistoryThenAskAgain() {
        DeepThinkActivity activity = deepThink("why is the sky blue");
        ListView chat = activity.findViewById(R.id.chatListView);
        ListView history = activity.findViewById(R.id.conversationHistoryListView);
        // The "| A: " part appears only once the answer is in the entry, so the new conversation
        // below starts after the first one is complete.
        waitFor("the first answer", () -> history.getAdapter().getCount() == 1 && history.getAdapter().getItem(0).toString().contains("| A: "));
        activity.findViewById(R.id.newConversationButton).performClick();
        assertEquals(0, chat.getAdapter().getCount());
        // The history count goes from 1 to 2, so a new conversation adds an entry instead of
        // replacing the old one, while the chat list is emptied.
        assertEquals(2, history.getAdapter().getCount());
        // Picking history item 0 with a null view brings its single answer row back into the chat.
        history.performItemClick(null, 0, 0);
        assertEquals(1, chat.getAdapter().getCount());

        activity.findViewById(R.id.clearHistoryButton).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, chat.getAdapter().getCount());
        // Asking after the clear shows the screen still answers and writes a fresh history entry
        // at position 0.
        send(activity, "what makes rain");
        waitFor("the answer after clearing", () -> chat.getAdapter().getCount() == 1
                && rowText(chat, 0, "finalAnswerView").startsWith("About what makes rain"));
        assertTrue(historyEntry(activity, 0).startsWith("Q: what makes rain | A: About what makes rain"));
    }

    // ---- Web Search --------------------------------------------------------------------------

    @Test
    public void webSearchShowsTheSearchInfoTheStreamedAnswerAndTheHistoryEntry() {
        Intent intent = new Intent(app, WebSearchActivity.class).putExtra("searchQuery", "honey bees");
        WebSearchActivity activity = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        ListView results = activity.findViewById(R.id.searchResultsListView);
        // texts joins every TextView in the row, so the question, the reasoning and the answer can
        // each be found by substring.
        waitFor("the streamed answer", () -> results.getAdapter().getCount() == 1
                && texts((View) results.getAdapter().getItem(0)).contains("About honey bees: Honey bees live in colonies"));
        String row = texts((View) results.getAdapter().getItem(0));
        assertTrue(row.contains("Q: honey bees"));
        assertTrue(row.contains("AI Reasoning:\nStep 1: I read the question about honey bees."));
        assertTrue(historyEntry(activity, 0).startsWith("Q: honey bees | A: About honey bees: "));
    }

    @Test
    public void webSearchClosedMidRequestTakesItsDialogAlong() {
        Intent intent = new Intent(app, WebSearchActivity.class).putExtra("searchQuery", "honey bees");
        ActivityController<WebSearchActivity> controller = Robolectric.buildActivity(WebSearchActivity.class, intent).setup();
        // Advancing the clock 600 ms gives the screen time to show its searching dialog before the
        // request ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog searching = ShadowDialog.getLatestDialog();
        assertTrue(searching.isShowing());
        // Destroying the activity while the request runs must dismiss the dialog, which the next
        // assertion checks.
        controller.pause().stop().destroy();
        assertFalse(searching.isShowing());
        ListView results = controller.get().findViewById(R.id.searchResultsListView);
        // The destroyed activity's row still receives the answer, and waiting for it keeps the
        // request inside this test.
        waitFor("the request to end", () -> texts((View) results.getAdapter().getItem(0)).contains("About honey bees: Honey"));
    }

    // ---- Explore -----------------------------------------------------------------------------

    /** Every text under the view, one per line. */
    private static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // EditText is a TextView too, so input fields add their text as well; for a layout holding
        // "A" and "B" the result is "A\nB\n".
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The card whose title is the text. */
    private static View card(View view, String title) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Searches depth first and returns the outermost group whose first child reads exactly
            // the title. With no match it returns null, so card(...).performClick() then throws.
            if (group.getChildCount() > 0 && group.getChildAt(0) instanceof TextView
                    && title.equals(((TextView) group.getChildAt(0)).getText().toString())) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = card(group.getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void exploreShowsItsRowsGptRowsAndNewsAndLearningPathCardsOpenTheirScreens() {
        ExploreActivity activity = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        View content = activity.findViewById(R.id.exploreContent);
        // The rows, GPT rows and news fill in separately, so all three markers are waited for
        // before reading the content.
        waitFor("the GPT rows and the news", () -> texts(content).contains("Trending Technology: Trending technology idea 5")
                && texts(content).contains("More Categories")
                && texts(content).contains("City council approves new riverside park"));
        String all = texts(content);
        // The trailing newline added by texts shows the heading is a TextView holding exactly that
        // text.
        assertTrue(all.contains("Learning Paths\n"));
        assertTrue(all.contains("Random Discoveries\n"));
        assertTrue(all.contains("Lifestyle: Lifestyle and wellness idea 1"));

        card(content, "Learn EchoAI Basics").performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call after the second
        // click returns only the Deep Think intent.
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        card(content, "Master Deep Thinking").performClick();
        Intent deepThink = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeepThinkActivity.class.getName(), deepThink.getComponent().getClassName());
        // The learning-path card passes its topic to Deep Think under the same extra that
        // deepThink() uses.
        assertEquals("Explore Deep Think mode.", deepThink.getStringExtra("deepThinkTopic"));
    }

    // ---- Profile and Info --------------------------------------------------------------------

    @Test
    public void profileEditsAFieldAndKeepsIt() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.profileFavoriteColor).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's view is the EditText itself, prefilled with the field's current value.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("Not specified", input.getText().toString());
        input.setText(" green ");
        // The value is typed with surrounding spaces; the field then reads "green", so the spaces
        // are trimmed away on save.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the field is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("green", ((TextView) activity.findViewById(R.id.profileFavoriteColor)).getText().toString());

        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A second, separate instance shows the same value, so the edit is saved and not just held
        // in the first activity.
        assertEquals("green", ((TextView) again.findViewById(R.id.profileFavoriteColor)).getText().toString());
    }

    @Test
    public void infoShowsItsText() {
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.infoText)).getText().toString();
        assertTrue(text.startsWith("EchoAI App Information:\n"));
        assertTrue(text.contains("• DeepThink: Pose complex questions"));
    }

    // ---- Voice Settings ----------------------------------------------------------------------

    private VoiceSettingsActivity voiceSettings() {
        VoiceSettingsActivity activity = Robolectric.buildActivity(VoiceSettingsActivity.class).setup().get();
        // The init listener is called by hand with SUCCESS so that the activity's set-up after
        // engine init runs.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return activity;
    }

    @Test
    public void voiceSettingsTestSpeaksWhatIsChosenAndSaveKeepsEngineSpeedAndPitch() {
        // Voices must be added before the activity is built, since the spinner is filled from the
        // voices known at init.
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-first", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-second", Locale.US, 400, 200, false, null));
        // The saved voice name makes the spinner start on the first voice.
        app.getSharedPreferences("VoiceSettings", 0).edit().putString("voice_name", "en-us-x-first").commit();
        VoiceSettingsActivity activity = voiceSettings();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Spinner voices = activity.findViewById(R.id.voiceSpinner);
        String first = voices.getSelectedItem().toString();
        assertTrue(first.startsWith("en-us-x-first"));
        // 1 minus the position flips 0 to 1 or 1 to 0, so the other voice is picked whichever one
        // starts selected.
        voices.setSelection(1 - voices.getSelectedItemPosition());
        ((SeekBar) activity.findViewById(R.id.speedSeekBar)).setProgress(100);
        ((EditText) activity.findViewById(R.id.etSampleText)).setText("Testing one two");
        activity.findViewById(R.id.btnTest).performClick();
        assertEquals("Testing one two", shadowOf(tts).getLastSpokenText());
        assertEquals("en-us-x-second", shadowOf(tts).getCurrentVoice().getName());
        Bundle engineParams = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, engineParams.getInt("rate"));

        ((Spinner) activity.findViewById(R.id.ttsEngineSpinner)).setSelection(1);
        activity.findViewById(R.id.btnTest).performClick();
        // With engine position 1, which is saved as "Azure TTS" below, the test request carries
        // the sample text inside a voice element.
        waitFor("the Azure request", () -> !StandIn.requests().isEmpty()
                && StandIn.requests().get(StandIn.requests().size() - 1).contains("Testing one two</voice>"));
        // The on-device engine has still spoken only once, so the second test went only through
        // the remote request.
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());

        ((SeekBar) activity.findViewById(R.id.pitchSeekBar)).setProgress(150);
        // Pitch progress 150 is saved as 2.0, next to speed progress 100 saved as 1.5; save also
        // finishes the screen.
        activity.findViewById(R.id.btnSave).performClick();
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = app.getSharedPreferences("VoiceSettings", 0);
        assertEquals("Azure TTS", prefs.getString("tts_engine", null));
        assertEquals(1.5f, prefs.getFloat("speech_rate", 0), 0.001f);
        assertEquals(2.0f, prefs.getFloat("pitch", 0), 0.001f);

        VoiceSettingsActivity again = voiceSettings();
        // A fresh screen reads the saved values back: engine position 1 and speed progress 100.
        assertEquals(1, ((Spinner) again.findViewById(R.id.ttsEngineSpinner)).getSelectedItemPosition());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.speedSeekBar)).getProgress());
    }
}
