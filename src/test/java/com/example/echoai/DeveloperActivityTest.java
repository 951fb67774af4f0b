/*
 * Robolectric tests for DeveloperActivity. They cover storing typed keys in separate
 * PreferencesHelper slots per service, revealing a stored key as IV and cipher text, generating a
 * universal key and showing the logs. They also cover how MainActivity sends a message it held
 * back for lack of a key once a key exists. setUp starts StandIn and builds the DeveloperActivity
 * that encrypt() types into, and lastRequest reads StandIn's recorded requests to check which key
 * went out. Unlike the other test classes, setUp stores no key; the two waiting-message tests
 * depend on that.
 */
package com.example.echoai;

import static com.example.echoai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.example.keystorehelper.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DeveloperActivityTest {
    private Application app;
    private DeveloperActivity developer;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
    }

    /**
     * Fills the single key field, then clicks the chosen encrypt button. The button alone decides
     * which slot the text goes to.
     */
    private void encrypt(String key, int button) {
        ((EditText) developer.findViewById(R.id.etApiKey)).setText(key);
        developer.findViewById(button).performClick();
    }

    /**
     * Scans from newest to oldest so the latest request to that path wins. When nothing matches it
     * returns an empty string, so a contains check fails as an assertion instead of throwing.
     */
    private String lastRequest(String path) {
        List<String> requests = StandIn.requests();
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).contains(path)) return requests.get(i);
        return "";
    }

    @Test
    public void aKeyStoredWhileAMessageWaitsSendsThatMessage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((EditText) main.findViewById(R.id.messageInput)).setText("Hello there");
        main.findViewById(R.id.sendButton).performClick();
        // Without a key the send adds only the user's row. Two seconds of main-looper time show
        // that no reply arrives on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, main.chatMessages.size());

        main.findViewById(R.id.moreOptionsButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the developer item instead of clicking a drawn
        // menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_developer));
        // The pause before the key is stored and the resume after it are the lifecycle path on
        // which MainActivity sends the waiting message.
        controller.pause();
        developer = Robolectric.buildActivity(DeveloperActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        encrypt("sk-typed-openai", R.id.btnEncryptOpenAIKey);
        developer.finish();
        controller.resume();
        waitFor("the reply", () -> main.chatMessages.size() == 2
                && main.chatMessages.get(1).getText().equals("About Hello there."));
        // The chat request carries the newly stored key as its bearer token, which proves the
        // waiting message was sent with it.
        assertTrue(lastRequest("/v1/chat/completions").contains("Bearer sk-typed-openai"));
    }

    @Test
    public void aQuestionHandedInWithoutAKeyWaitsBehindADialogThatBackCloses() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("userQuestion", "Hello there");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A question passed in as the userQuestion extra, with no key stored, leaves this dialog
        // showing. Back closes it, but the question is still sent once a key exists and the
        // activity goes through pause and resume.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        waiting.onBackPressed();
        assertFalse(waiting.isShowing());

        encrypt("sk-typed-openai", R.id.btnEncryptOpenAIKey);
        // Pausing and resuming here takes the place of coming back from the developer screen.
        controller.pause().resume();
        waitFor("the reply", () -> controller.get().chatMessages.size() == 2
                && controller.get().chatMessages.get(1).getText().equals("About Hello there."));
    }

    @Test
    public void imageGenAndAzureKeysGoToTheirOwnSlots() {
        encrypt("sk-typed-images", R.id.btnEncryptImageGenKey);
        // Runs ImageGen synchronously through create, handleIntent and destroy, so its request is
        // recorded before the next assertion.
        Robolectric.buildIntentService(ImageGen.class, new Intent(app, ImageGen.class).putExtra("textPrompt", "a boat"))
                .create().handleIntent().destroy();
        assertTrue(lastRequest("/v1/images/generations").contains("Bearer sk-typed-images"));
        // The image key is used for image generation but is not written to the general key slot.
        assertNull(PreferencesHelper.getEncryptedApiKey(app));

        encrypt("azure-typed", R.id.btnEncryptAzureKey);
        // The Azure key also stays out of the Cloud Vision slot; the reveal that follows shows the
        // Azure slot's own IV and cipher text.
        assertNull(PreferencesHelper.getEncryptedCloudVisionApiKey(app));
        developer.findViewById(R.id.btnRevealAzureKey).performClick();
        // The reveal dialog shows the IV, then a colon, then the cipher text, both exactly as
        // PreferencesHelper returns them.
        assertEquals(PreferencesHelper.getAzureApiKeyIv(app) + ":" + PreferencesHelper.getEncryptedAzureApiKey(app),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void encryptWithAnEmptyFieldStoresNothingAndSaysSo() {
        // Whitespace-only input counts as empty. No key is stored, and the toast says that no key
        // came from a file either.
        encrypt("  ", R.id.btnEncryptOpenAIKey);
        assertNull(PreferencesHelper.getEncryptedApiKey(app));
        assertEquals("No OpenAI key provided and unable to load from file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void revealShowsIvAndCipherOfTheStoredKey() {
        encrypt("sk-reveal", R.id.btnEncryptOpenAIKey);
        developer.findViewById(R.id.btnRevealOpenAIKey).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(PreferencesHelper.getApiKeyIv(app) + ":" + PreferencesHelper.getEncryptedApiKey(app),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void generateUniversalKeyShowsA256BitKey() {
        developer.findViewById(R.id.btnGenerateUniversalKey).performClick();
        String key = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The dialog shows the key in Base64; 32 decoded bytes make 256 bits.
        assertEquals(32, Base64.decode(key, Base64.DEFAULT).length);
    }

    @Test
    public void viewLogsShowsTheLoggedEntries() {
        AppLogger.log("Test", "a marked entry");
        developer.findViewById(R.id.btnViewLogs).performClick();
        // Lets posted work on the main looper run before the dialog text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown.contains("Test: a marked entry"));
        // The dialog holds both the entry logged above and DeveloperActivity's own start entry,
        // and the lvLogs list is filled as well.
        assertTrue(shown.contains("DeveloperActivity started."));
        ListView logs = developer.findViewById(R.id.lvLogs);
        assertTrue(logs.getAdapter().getCount() > 0);
    }
}
