/*
 * Holds one chat entry, either a text message whose inputMode decides how it is shown or an image
 * message whose URL always carries a scheme. Each constructor rejects the input its kind cannot be
 * shown without. ChatAdapter reads isImage first, then inputMode and isUser, to choose the row
 * layout.
 */
package com.example.echoai;

import android.net.Uri;

public class ChatMessage {
    private String text;
    private boolean isUser;
    private String inputMode;

    // Fields for image messages:
    private boolean isImage;
    private String imageUrl;

    // Constructor for text messages
    public ChatMessage(String text, boolean isUser, String inputMode) {
        // Text messages require text; inputMode may be null, and such messages show as plain user
        // or bot rows.
        if (text == null) throw new IllegalArgumentException("text cannot be null for text messages");
        this.text = text;
        this.isUser = isUser;
        this.inputMode = inputMode;
        this.isImage = false;
        this.imageUrl = null;
    }

    // Constructor for image messages
    public ChatMessage(String imageUrl, boolean isUser) {
        if (imageUrl == null || imageUrl.isEmpty()) throw new IllegalArgumentException("imageUrl cannot be null or empty for image messages");
        this.text = null;
        this.isUser = isUser;
        this.inputMode = null;
        this.isImage = true;
        // Check if the imageUrl includes a scheme; if null, assume local file and prepend file://
        if (Uri.parse(imageUrl).getScheme() == null) {
            this.imageUrl = "file://" + imageUrl;
        } else {
            this.imageUrl = imageUrl;
        }
    }

    public String getText() {
        return text;
    }
    /**
     * Text is the only field that can change after construction; image messages start with null
     * text, which ChatAdapter never reads because it checks isImage first.
     */
    public void setText(String text) {
        this.text = text;
    }
    public boolean isUser() {
        return isUser;
    }
    public String getInputMode() {
        return inputMode;
    }
    public boolean isImage() {
        return isImage;
    }
    public String getImageUrl() {
        return imageUrl;
    }
}
