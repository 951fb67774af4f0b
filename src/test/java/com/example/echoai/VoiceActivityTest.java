/*
 * Drives VoiceActivity under Robolectric on top of a paused MainActivity. Each test feeds in
 * speech through the shadow SpeechRecognizer or a SPEAK_RESPONSE broadcast. It then checks what
 * the shadow TextToSpeech spoke, the TTS_STATUS broadcasts, the main screen's chat list and the
 * voice screen's listening, muted and speaking flags. setUp builds the main screen and keeps its
 * engine; each test then calls openVoice, whose engine becomes tts, and the spoken(), said() and
 * statuses() helpers read those shadows. Network replies come from StandIn, whose JVM-wide request
 * log the Azure test inspects.
 */
package com.example.echoai;

import static com.example.echoai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {
    private Application app;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The main screen's engine, kept so a test can show the paused main screen spoke nothing; it
     * has to be read before openVoice creates a second instance.
     */
    private TextToSpeech mainTts;
    private VoiceActivity voice;
    /**
     * Set only by openVoice, so spoken() and said() work only after openVoice has run.
     */
    private TextToSpeech tts;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.standInsAndKeys(app);
        // Granted before either screen is built, because the tests expect listening to be on as
        // soon as openVoice returns.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        mainTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /** Opens the voice screen over the main screen, which pauses. */
    private void openVoice(Intent intent) {
        mainController.pause();
        voice = Robolectric.buildActivity(VoiceActivity.class, intent).setup().get();
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report initialisation by itself, so the stored listener is
        // called with SUCCESS; idle() then runs whatever the screen posted to the main looper in
        // response.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers the text as a one-item RESULTS_RECOGNITION list to the most recently created
     * recognizer, as if recognition had just finished, so it reaches whichever recognizer the
     * screen made last.
     */
    private void hear(String text) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    private List<String> spoken() {
        return shadowOf(tts).getSpokenTextList();
    }

    /**
     * A substring match over every utterance so far, so a phrase inside a longer reply counts.
     */
    private boolean said(String part) {
        for (String s : spoken()) if (s.contains(part)) return true;
        return false;
    }

    @Test
    public void aHeardQuestionReachesTheChatIsAnsweredAloudAndListeningRestarts() {
        openVoice(new Intent(app, VoiceActivity.class));
        assertTrue(voice.isListening);
        hear("tell me about honey bees");
        assertFalse(voice.isListening);
        // Matches StandIn.reply for the one-line prompt "tell me about honey bees": it has no
        // quoted phrase, so the subject is the line itself, and no data lines, so the reply ends
        // in a full stop.
        waitFor("the spoken reply", () -> said("About tell me about honey bees."));
        ChatMessage question = main.chatMessages.get(0);
        assertEquals("tell me about honey bees", question.getText());
        assertEquals("voice", question.getInputMode());
        // After the reply, the speaking flag has to clear and recognition has to resume with no
        // further hear().
        waitFor("listening again after speech", () -> !voice.isTTSActive && voice.isListening);
        assertFalse(main.lastInputWasVoice);
        assertTrue("the paused main screen speaks nothing", shadowOf(mainTts).getSpokenTextList().isEmpty());
    }

    @Test
    public void aReplyTheEngineFailsToSpeakStillEndsInListening() {
        openVoice(new Intent(app, VoiceActivity.class));
        // Keeps the shadow's own listener and installs a wrapper that turns every onDone into
        // onError, so the reply always ends as an engine failure.
        final UtteranceProgressListener listener = shadowOf(tts).getUtteranceProgressListener();
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                listener.onStart(id);
            }

            @Override
            public void onDone(String id) {
                listener.onError(id);
            }

            @Override
            public void onError(String id) {
                listener.onError(id);
            }
        });
        // Asks the screen to speak this text directly, with no question heard.
        app.sendBroadcast(new Intent("SPEAK_RESPONSE").putExtra("responseText", "A reply"));
        // Task by task: while speech lasts, the bars animate for ever and idle() would not return.
        for (int i = 0; i < 50 && !(statuses().contains("finished") && !voice.isTTSActive); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(voice.isTTSActive);
        // Advances the clock 1.5 s so that a restart the screen posts with a delay can run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(voice.isListening);
    }

    @Test
    public void muteStopsListeningAndUnmuteRestartsIt() {
        openVoice(new Intent(app, VoiceActivity.class));
        voice.btnMicMute.performClick();
        assertTrue(voice.isMuted);
        assertFalse(voice.isListening);
        // A result that arrives while muted, followed by two seconds of clock, must not turn
        // listening back on.
        hear("ignored");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(voice.isListening);
        voice.btnMicMute.performClick();
        assertTrue(voice.isListening);
    }

    @Test
    public void endChatFinishesTheScreen() {
        openVoice(new Intent(app, VoiceActivity.class));
        voice.findViewById(R.id.btnEndChat).performClick();
        assertTrue(voice.isFinishing());
        assertFalse(voice.isListening);
    }

    @Test
    public void withTheAzureEngineARepliesIsSpokenThroughAzure() {
        // Stored before openVoice so the screen finds the Azure engine when it is created;
        // commit() writes synchronously.
        app.getSharedPreferences("VoiceSettings", 0).edit().putString("tts_engine", "Azure TTS").commit();
        // ShadowMediaPlayer needs media info for each data source; this gives every source a 500
        // ms duration and no preparation delay, so playback of the returned audio can start and
        // complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        openVoice(new Intent(app, VoiceActivity.class));
        // The log is shared by the whole JVM, so its current size marks where this test's requests
        // begin, and get(before) is the first request after the broadcast.
        int before = StandIn.requests().size();
        app.sendBroadcast(new Intent("SPEAK_RESPONSE").putExtra("responseText", "Azure says hello"));
        waitFor("Azure playback to start", () -> statuses().contains("started"));
        String request = StandIn.requests().get(before);
        // Log entries read "host URI | headers | body", so the host and path come first and the
        // key sits in the headers part.
        assertTrue(request.startsWith("eastus.tts.speech.microsoft.com /cognitiveservices/v1"));
        assertTrue(request.contains("Azure says hello</voice>"));
        assertTrue(request.contains(TestSupport.KEY));
        // Nothing passes through the Android engine when Azure is chosen.
        assertTrue(spoken().isEmpty());
        waitFor("the end of playback and listening again", () -> statuses().contains("finished")
                && !voice.isTTSActive && voice.isListening);
    }

    /**
     * Status extras of every TTS_STATUS broadcast the app has sent so far, oldest first; they
     * accumulate over a test, so contains() also sees statuses of earlier replies.
     */
    private List<String> statuses() {
        List<String> statuses = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("TTS_STATUS".equals(i.getAction())) statuses.add(i.getStringExtra("status"));
        }
        return statuses;
    }

    @Test
    public void malePromptExtrasAreHandledAsIfHeard() {
        // Two US voices are registered so that the male choice is observable in the current
        // voice's name.
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-female", Locale.US, 400, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-male", Locale.US, 400, 200, false, null));
        openVoice(new Intent(app, VoiceActivity.class).putExtra("useMaleVoice", true).putExtra("prompt", "what's your name"));
        waitFor("the canned answer", () -> said("I am EchoAI."));
        assertEquals("en-us-x-male", shadowOf(tts).getCurrentVoice().getName());
        // Called directly on the live activity with a fresh prompt; the check then expects four
        // chat messages in all.
        voice.onNewIntent(new Intent(app, VoiceActivity.class).putExtra("prompt", "who are you"));
        waitFor("the second answer", () -> main.chatMessages.size() == 4);
    }

    // ---- commands ------------------------------------------------------------------------

    @Test
    public void searchTheWebSpeaksAnAnswerFromTheSearchAndPutsItInTheChat() {
        openVoice(new Intent(app, VoiceActivity.class));
        hear("search the web for honey bees");
        waitFor("the spoken answer", () -> said("Honey bees live in colonies"));
        String answer = spoken().get(spoken().size() - 1);
        // StandIn.reply gives "About <subject>: <details>" when the prompt has data lines, so this
        // prefix means the subject found in the prompt was "honey bees".
        assertTrue(answer.startsWith("About honey bees: "));
        waitFor("the answer in the chat", () -> !main.chatMessages.isEmpty()
                && main.chatMessages.get(main.chatMessages.size() - 1).getText().equals(answer));
        Intent result = null;
        // Keeps the last VOICE_RESULT_FOR_MAIN_CHAT broadcast; if none was sent, result stays null
        // and the next line fails with a NullPointerException.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("VOICE_RESULT_FOR_MAIN_CHAT".equals(i.getAction())) result = i;
        assertEquals("only this app receives the result", app.getPackageName(), result.getPackage());
    }

    @Test
    public void newsRequestSpeaksASummaryOfTheHeadlines() {
        openVoice(new Intent(app, VoiceActivity.class));
        hear("what's the news");
        waitFor("the summary", () -> said("City council approves new riverside park"));
        assertTrue(said("Farmers report record apple harvest"));
    }

    @Test
    public void newsAndDeepThinkSpeaksTheReasonedAnswer() {
        openVoice(new Intent(app, VoiceActivity.class));
        hear("news and deep think");
        waitFor("the reasoned answer", () -> said("About City council approves new riverside park"));
        // StandIn.reply puts "Step" lines ahead of "Final Answer:" when the prompt asks for one;
        // only the part after it may be spoken.
        assertFalse(said("Step 1"));
        assertTrue(main.chatMessages.get(0).getText().startsWith("City council approves new riverside park"));
    }

    @Test
    public void aTimerReportsWhenItEnds() {
        openVoice(new Intent(app, VoiceActivity.class));
        hear("set a timer for 2 seconds");
        // Checked without waitFor, because the confirmation is expected as soon as the result is
        // delivered.
        assertEquals("Timer set for 2 seconds.", spoken().get(spoken().size() - 1));
        // Three seconds of clock carry the scheduler past the 2-second timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Your timer for 2 seconds is done.", spoken().get(spoken().size() - 1));
    }

    @Test
    public void turnOnTheFlashlightLightsTheTorch() {
        // The flash modes off and torch are set, and the camera is released so the screen can open
        // it; the test relies on these parameters carrying over to later Camera.open() calls, as
        // the torch check does.
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("flash-mode-values", "off,torch");
        camera.setParameters(parameters);
        camera.release();
        openVoice(new Intent(app, VoiceActivity.class));
        hear("turn on the flashlight");
        assertEquals("The flashlight is on.", spoken().get(spoken().size() - 1));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open().getParameters().getFlashMode());
        hear("turn off the flashlight");
        assertEquals("The flashlight is off.", spoken().get(spoken().size() - 1));
    }
}
