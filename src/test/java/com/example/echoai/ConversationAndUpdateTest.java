/*
 * Robolectric tests that run MainActivity through archiving a conversation and reopening it in
 * ConversationActivity, and through the update offer that appears when AppStore has a newer
 * version published. setUp prepares the application through TestSupport before each test. The
 * published version is state shared across tests: one test sets version 2, and tearDown puts it
 * back to 0 so the offer does not carry into later tests. The third test relies on that reset,
 * since it publishes nothing and expects no dialog.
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
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class ConversationAndUpdateTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.standInsAndKeys(app);
    }

    @After
    public void tearDown() {
        AppStore.publish(app.getPackageName(), 0);
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so it works even though the
     * list was never measured or laid out. It assumes every row holds a messageText TextView; a
     * row without one would throw a NullPointerException here.
     */
    private String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.messageText)).getText().toString();
    }

    @Test
    public void tappingAHistoryEntryShowsTheArchivedMessages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.promptHello).performClick();
        // The reply is typed out over time, so waiting for two rows alone could pass while the
        // text is still partial. The wait also requires the finished text.
        waitFor("the typed reply", () -> main.chatMessages.size() == 2
                && main.chatMessages.get(1).getText().equals("About Hello."));
        // Starting a new conversation archives the current one, which makes it entry 0 of the
        // history list clicked on the next lines.
        main.findViewById(R.id.newConversationButton).performClick();
        ListView history = main.findViewById(R.id.conversationHistoryListView);
        history.performItemClick(null, 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());

        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, started).setup().get();
        ListView list = conversation.findViewById(R.id.conversationListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Hello", rowText(list, 0));
        assertEquals("About Hello.", rowText(list, 1));

        // A timestamp that matches no archived conversation gives an empty list rather than an
        // error or a crash.
        Intent unknown = new Intent(app, ConversationActivity.class).putExtra("conversation_timestamp", 42L);
        conversation = Robolectric.buildActivity(ConversationActivity.class, unknown).setup().get();
        assertEquals(0, ((ListView) conversation.findViewById(R.id.conversationListView)).getAdapter().getCount());
    }

    @Test
    public void aNewerVersionInTheStoreIsOfferedLaterClosesUpdateOpensTheStorePage() {
        AppStore.publish(app.getPackageName(), 2);
        // With version 2 published, building MainActivity is enough to show the offer. Later must
        // close it without finishing the activity.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.laterButton).performClick();
        assertFalse(dialog.isShowing());

        // Later only closes that one dialog, because a fresh launch offers the update again. The
        // dialog read here belongs to this second instance, which is why its Update click shows up
        // in main's started activities.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.findViewById(R.id.updateButton).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Update opens the package's store page with ACTION_VIEW and then finishes MainActivity.
        assertEquals("market://details?id=com.example.echoai", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutANewerVersionNoDialogShows() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing is published in this test, so setup must not have created a dialog of any kind.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
