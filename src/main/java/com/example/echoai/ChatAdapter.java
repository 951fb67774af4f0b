/*
 * Binds a list of chat messages to ListView rows, and getView chooses one of four row kinds:
 * image, code, user text or bot text. Each row view is tagged with its kind, so a recycled view is
 * reused only for a message of the same kind. Code rows show the text in a WebView that loads an
 * HTML template from assets; once it loads, the text is pushed in by script calls, and
 * lastCodeWebView lets updateLastCodeWebView push newer text into the last row. Images load on
 * background threads, and postIfCurrent applies a result only if the ImageView still carries that
 * URL as its tag. WebAppInterface, exposed to the page as "Android", lets the page show toasts and
 * grow its WebView's height.
 */
package com.example.echoai;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {

    private static final String TAG = "ChatAdapter";
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show up the next time
     * the ListView asks for counts or rows.
     */
    private List<ChatMessage> messages;
    /**
     * The code WebView of the last message's row, or null if the last row built for that position
     * is another kind. Rows built for other positions leave it alone, whatever order ListView lays
     * them out in.
     */
    private WebView lastCodeWebView = null;

    public ChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a message's id changes if messages are inserted before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the page-load callback and the copy listener below can capture it.
        final ChatMessage message = messages.get(position);

        if (message.isImage()) {
            // A recycled view is reused only if it was built as an image row; a view tagged
            // "user", "bot" or "code" is discarded and a new image row is inflated.
            if (convertView == null || !"image".equals(convertView.getTag())) {
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_image_item, parent, false);
                convertView.setTag("image");
            }

            ImageView imageView = convertView.findViewById(R.id.imageMessage);
            // Use loadImageFromURL to load gallery images (content://) or local files
            loadImageFromURL(message.getImageUrl(), imageView);

            // Clears the shared reference when the last position now shows an image, so streaming
            // updates do not go to an older code row.
            if (position == messages.size() - 1) lastCodeWebView = null;
        } else if ("code".equals(message.getInputMode())) {
            // Code rows ignore convertView and are inflated anew on every call, so each bind
            // builds a fresh WebView, client and script interface; the "code" tag makes the other
            // branches' tag checks reject this view for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.chat_code_item, parent, false);
            convertView.setTag("code");

            final WebView webView = convertView.findViewById(R.id.codeBlockWebView);
            Button copyButton = convertView.findViewById(R.id.copyCodeButton);

            // Configure WebView settings for code display
            webView.getSettings().setJavaScriptEnabled(true);
            // JavaScript must be enabled for the smoothUpdate and updateCode calls and for the
            // Android interface to work at all.
            webView.getSettings().setDomStorageEnabled(true);
            // Transparent, so the row background shows through the WebView.
            webView.setBackgroundColor(Color.TRANSPARENT);

            // Load HTML template with a WebViewClient to update content after page finishes loading
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d(TAG, "Page finished loading HTML template");
                    // After the page finishes loading, update the code block with smooth update
                    updateWebViewCode(view, message.getText());
                }
            });

            // Add JavaScript interface for toasts and height updates
            webView.addJavascriptInterface(new WebAppInterface(context, webView), "Android");

            // Load the HTML template from assets
            webView.loadDataWithBaseURL("file:///android_asset/", loadHTMLFromAssets(context, "code_template.html"), "text/html", "UTF-8", null);

            // Save the last message's webView for streaming updates
            if (position == messages.size() - 1) lastCodeWebView = webView;

            // Captured at bind time, so the copy button copies this text even after
            // updateLastCodeWebView has pushed newer code into the page, until the row is bound
            // again.
            final String codeToCopy = message.getText();
            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Code", codeToCopy);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Code copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // User and bot messages use different layouts but both must contain a TextView with id
            // messageText, which is looked up after either branch.
            if (message.isUser()) {
                if (convertView == null || !"user".equals(convertView.getTag())) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_user_message, parent, false);
                    convertView.setTag("user");
                }
            } else {
                if (convertView == null || !"bot".equals(convertView.getTag())) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_bot_message, parent, false);
                    convertView.setTag("bot");
                }
            }
            TextView messageText = convertView.findViewById(R.id.messageText);
            messageText.setText(message.getText());

            // Same reset as in the image branch, for a last message that is plain text.
            if (position == messages.size() - 1) lastCodeWebView = null;
        }
        return convertView;
    }

    /**
     * Smoothly updates the last code block with new code.
     */
    public void updateLastCodeWebView(String newCode) {
        // Does nothing when no code row has been built for the last position, or when the last row
        // built there is of another kind.
        if (lastCodeWebView != null) {
            try {
                // quote wraps the text in double quotes and escapes quotes, backslashes and
                // control characters, so a"b followed by a newline becomes "a\"b\n" and stays one
                // script string literal.
                String jsCompatibleText = JSONObject.quote(newCode);
                // evaluateJavascript exists from API 19 (KITKAT); older versions run the same call
                // as a javascript: URL. Only smoothUpdate is called here, with none of the delayed
                // updateCode calls used after a page load.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    lastCodeWebView.evaluateJavascript("smoothUpdate(" + jsCompatibleText + ")", null);
                } else {
                    lastCodeWebView.loadUrl("javascript:smoothUpdate(" + jsCompatibleText + ")");
                }
                Log.d(TAG, "Called smoothUpdate for code: " + newCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initiates the smooth update in the WebView via JavaScript.
     */
    private void updateWebViewCode(final WebView webView, final String text) {
        try {
            // Properly quote the text so it is a valid JavaScript string.
            final String jsCompatibleText = JSONObject.quote(text);
            // Runs smoothUpdate at once, then updateCode with the same text at 600 ms and again at
            // 1200 ms after this call, so the full text is set three times in all.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                // First, call smoothUpdate
                webView.evaluateJavascript("smoothUpdate(" + jsCompatibleText + ")", null);
                Log.d(TAG, "smoothUpdate called with: " + text);
                // Then, after a delay, call updateCode to ensure the full content is set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("updateCode(" + jsCompatibleText + ")", null);
                        Log.d(TAG, "updateCode fallback called with: " + text);
                    }
                }, 600);
                // Schedule a second update after 1200ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript("updateCode(" + jsCompatibleText + ")", null);
                        Log.d(TAG, "Second updateCode fallback called with: " + text);
                    }
                }, 1200);
            } else {
                // The pre-API-19 path uses the same three-step timing with javascript: URLs,
                // without logging.
                webView.loadUrl("javascript:smoothUpdate(" + jsCompatibleText + ")");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:updateCode(" + jsCompatibleText + ")");
                    }
                }, 600);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:updateCode(" + jsCompatibleText + ")");
                    }
                }, 1200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String loadHTMLFromAssets(Context context, String filename) {
        // Stays empty if opening or reading the asset throws, and the caller loads that empty
        // string as the page.
        String html = "";
        try {
            InputStream is = context.getAssets().open(filename);
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            html = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * An inner class bound to one WebView; each code row creates its own instance, so setHeight
     * resizes only the row whose page called it.
     */
    public class WebAppInterface {
        Context mContext;
        WebView mWebView;
        public WebAppInterface(Context mContext, WebView mWebView) {
            this.mContext = mContext;
            this.mWebView = mWebView;
        }
        /**
         * Prefixes the page's message with "JS: " so toasts raised by the page can be told apart
         * from the adapter's own.
         */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, "JS: " + toast, Toast.LENGTH_SHORT).show();
            Log.d(TAG, "JS Toast: " + toast);
        }
        @JavascriptInterface
        public void setHeight(final String height) {
            try {
                // The page sends the height as a string; a non-numeric value throws
                // NumberFormatException, which is caught below, and nothing changes.
                final int cssHeight = Integer.parseInt(height);
                // Converts CSS pixels to device pixels by screen density, for example 300 CSS px
                // at density 2.75 gives 825 px, with the fraction truncated.
                final int heightPx = (int) (mContext.getResources().getDisplayMetrics().density * cssHeight);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        int currentHeight = mWebView.getLayoutParams().height;
                        Log.d(TAG, "Attempting to set height to " + heightPx + " (CSS: " + cssHeight + ", current: " + currentHeight + ")");
                        // The height only grows: with a current height of 825, a report of 600 is
                        // ignored. If the layout's height is wrap_content (-2) or match_parent
                        // (-1), any positive value exceeds it and is applied.
                        if (heightPx > currentHeight) {
                            mWebView.getLayoutParams().height = heightPx;
                            mWebView.requestLayout();
                            Log.d(TAG, "WebView height updated to " + heightPx);
                        } else {
                            Log.d(TAG, "New height " + heightPx + " is less than current height " + currentHeight + "; ignoring.");
                        }
                    }
                });
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads an image from a URL, local path, or content URI (gallery image) and sets it on the given ImageView.
     */
    private void loadImageFromURL(final String urlString, final ImageView imageView) {
        Log.d(TAG, "Loading image from URL: " + urlString);
        // A recycled row may still show, or still be loading, another message's image: it is
        // cleared, and only loads for the URL it now shows may set it.
        imageView.setImageDrawable(null);
        // The URL is stored as the view's tag before any load starts; postIfCurrent compares
        // against it later.
        imageView.setTag(urlString);
        // Null or empty URLs get the placeholder at once on the calling thread, and no thread is
        // started.
        if (urlString == null || urlString.isEmpty()) {
            imageView.setImageResource(android.R.drawable.ic_menu_report_image);
            Log.e(TAG, "Image URL is null or empty");
            return;
        }
        // The scheme picks the loader: content, file, http/https, or a raw path that exists on
        // disk; anything else gets the placeholder.
        final Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();
        if ("content".equals(scheme)) {
            // Handle gallery images (content:// URI)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentResolver resolver = context.getContentResolver();
                        InputStream is = resolver.openInputStream(uri);
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (is != null) {
                            is.close();
                        }
                        // Decoding ran on the worker thread; only the view update is posted to the
                        // UI thread, and only if the row still shows this URL.
                        postIfCurrent(imageView, urlString, new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    Log.d(TAG, "Loaded image from gallery content URI: " + urlString);
                                } else {
                                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                                    Log.e(TAG, "Failed to decode bitmap from gallery content URI: " + urlString);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        postIfCurrent(imageView, urlString, new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                            }
                        });
                    }
                }
            }).start();
        } else if ("file".equals(scheme)) {
            final String localPath = uri.getPath();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(localPath);
                    if (file.exists()) {
                        final Bitmap bitmap = BitmapFactory.decodeFile(localPath);
                        postIfCurrent(imageView, urlString, new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    Log.d(TAG, "Loaded image from local file: " + localPath);
                                } else {
                                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                                    Log.e(TAG, "Failed to decode local file: " + localPath);
                                }
                            }
                        });
                    } else {
                        postIfCurrent(imageView, urlString, new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                            }
                        });
                        Log.e(TAG, "Local file does not exist: " + localPath);
                    }
                }
            }).start();
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    InputStream input = null;
                    try {
                        // Runs on a worker thread because network access is not allowed on the UI
                        // thread.
                        URL url = new URL(urlString);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.connect();
                        input = connection.getInputStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(input);
                        postIfCurrent(imageView, urlString, new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap != null) {
                                    imageView.setImageBitmap(bitmap);
                                    Log.d(TAG, "Loaded image from remote URL: " + urlString);
                                } else {
                                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                                    Log.e(TAG, "Bitmap is null for remote URL: " + urlString);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        postIfCurrent(imageView, urlString, new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                                Log.e(TAG, "Error loading remote image: " + urlString);
                            }
                        });
                    } finally {
                        // Runs on success and on failure, closing the stream and then releasing
                        // the connection.
                        if (input != null) {
                            try { input.close(); } catch (IOException ignored) {}
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        } else {
            // Reached for strings whose scheme is none of the four handled ones; isLocalFile
            // checks disk on the calling thread, and the worker checks again before decoding.
            if (isLocalFile(urlString)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        File file = new File(urlString);
                        if (file.exists()) {
                            final Bitmap bitmap = BitmapFactory.decodeFile(urlString);
                            postIfCurrent(imageView, urlString, new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        imageView.setImageBitmap(bitmap);
                                        Log.d(TAG, "Loaded image from raw local path: " + urlString);
                                    } else {
                                        imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                                        Log.e(TAG, "Failed to decode raw local file: " + urlString);
                                    }
                                }
                            });
                        } else {
                            postIfCurrent(imageView, urlString, new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                                }
                            });
                            Log.e(TAG, "Raw local file does not exist: " + urlString);
                        }
                    }
                }).start();
            } else {
                // An unrecognized string that is not an existing file gets the placeholder
                // synchronously.
                imageView.setImageResource(android.R.drawable.ic_menu_report_image);
                Log.e(TAG, "Unknown URI scheme for image: " + urlString);
            }
        }
    }

    /**
     * Posts the update to the view, where it runs only if the view still shows urlString.
     */
    private static void postIfCurrent(final ImageView imageView, final String urlString, final Runnable update) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                // Drops results for a recycled row: if a view was bound to URL A, then rebound to
                // B before A finished loading, the tag is B and A's update is skipped. urlString
                // is never null here, since null URLs return before any load.
                if (urlString.equals(imageView.getTag())) {
                    update.run();
                }
            }
        });
    }

    private boolean isLocalFile(String path) {
        // A disk check made on whichever thread calls it, which for getView is the UI thread.
        return new File(path).exists();
    }
}
