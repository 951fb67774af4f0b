package com.example.echoai;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A chat text view that knows whether its text is still being typed out.
 */
public class TypewriterTextView extends TextView {
    private boolean typing;

    public TypewriterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }
}
