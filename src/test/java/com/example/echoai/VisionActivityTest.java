/*
 * Tests the path from MainActivity's vision button to VisionActivity and back into
 * main.chatMessages. Images come from content URIs that serve test resources or from the capture
 * button. A picked image with words becomes a user text row in "vision" mode and gets a reply, a
 * capture becomes an image row pointing at a file, and an image with no words shows a toast and
 * adds nothing. setUp stores the keys, grants CAMERA and builds MainActivity first, so its chat
 * list is there to receive what the vision screen sends.
 */
package com.example.echoai;

import static com.example.echoai.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VisionActivityTest {
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.standInsAndKeys(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The gallery of the device: a content URI that serves a test image. */
    private Uri galleryImage(String name) {
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        // The stream comes from the test classpath under /vision/, so any name used needs a
        // matching resource.
        shadowOf(app.getContentResolver()).registerInputStream(uri, getClass().getResourceAsStream("/vision/" + name));
        return uri;
    }

    private VisionActivity openFromVisionButton() {
        main.findViewById(R.id.visionButton).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VisionActivity.class.getName(), started.getComponent().getClassName());
        // The vision screen is built from the intent MainActivity actually started, extras
        // included.
        return Robolectric.buildActivity(VisionActivity.class, started).setup().get();
    }

    @Test
    public void anUploadedImageWithWordsPutsThemInTheChat() {
        VisionActivity vision = openFromVisionButton();
        vision.findViewById(R.id.btnUpload).performClick();
        Intent pick = shadowOf(vision).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick request with RESULT_OK and the gallery URI, the way the gallery would.
        shadowOf(vision).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage("words.png")));
        waitFor("the words in the chat", () -> !main.chatMessages.isEmpty());
        assertEquals("[IMAGE]: HELLO VISION", main.chatMessages.get(0).getText());
        assertEquals("vision", main.chatMessages.get(0).getInputMode());
        assertTrue(main.chatMessages.get(0).isUser());
        // After sending the words, the vision screen finishes itself.
        assertTrue(vision.isFinishing());
        waitFor("the reply", () -> main.chatMessages.size() == 2
                && main.chatMessages.get(1).getText().equals("About [IMAGE]: HELLO VISION."));
    }

    @Test
    public void aCapturedPictureBecomesAnImageRow() {
        VisionActivity vision = openFromVisionButton();
        vision.findViewById(R.id.btnCapture).performClick();
        waitFor("the image row", () -> !main.chatMessages.isEmpty());
        ChatMessage row = main.chatMessages.get(0);
        assertTrue(row.isImage());
        assertTrue(new File(Uri.parse(row.getImageUrl()).getPath()).isFile());
    }

    @Test
    public void anImageWithNoTextSendsNoTextRow() {
        // Passing the image URI under "ocrImageUri" starts recognition right away, with no pick
        // step.
        Intent intent = new Intent(app, VisionActivity.class).putExtra("ocrImageUri", galleryImage("blank.png").toString());
        VisionActivity vision = Robolectric.buildActivity(VisionActivity.class, intent).setup().get();
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("No text found in the image.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.chatMessages.isEmpty());
        // With no text found, the vision screen stays open, so the user can try again.
        assertTrue(!vision.isFinishing());
    }
}
