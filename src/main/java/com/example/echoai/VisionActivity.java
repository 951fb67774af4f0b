/*
 * Turns a picture into chat text. An image URI from the intent extras is recognized right away in
 * onCreate; otherwise the camera preview runs on the TextureView between onResume and onPause, and
 * the capture and upload buttons feed recognize(). recognize() reads the bytes on a background
 * thread, posts them as a form-encoded base64 JPEG to the OCR endpoint, and broadcasts any text
 * found before closing the screen. The camera field is the shared state: openCamera, startPreview,
 * capture and onPause each check it for null before use.
 */
package com.example.echoai;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reads the text in a picture: from the camera preview, the gallery, or an image handed in as
 * "ocrImageUri" or "imageUrl". The picture goes to OCR.space, and the text to the main chat.
 */
public class VisionActivity extends Activity implements TextureView.SurfaceTextureListener {
    private static final String OCR_API_URL = "https://api.ocr.space/parse/image";
    /**
     * The two request codes only need to differ, so onActivityResult and
     * onRequestPermissionsResult can tell their answers apart.
     */
    private static final int REQUEST_CODE_GALLERY = 1001;
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    private TextureView textureView;
    private ProgressBar progressBar;
    /**
     * Non-null only from a successful Camera.open until onPause releases it.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vision);
        textureView = findViewById(R.id.textureView);
        progressBar = findViewById(R.id.progressBar);
        Button btnCapture = findViewById(R.id.btnCapture);
        Button btnUpload = findViewById(R.id.btnUpload);
        // With this listener, onSurfaceTextureAvailable starts the preview when openCamera ran
        // before the surface existed.
        textureView.setSurfaceTextureListener(this);

        btnCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }
        });

        // "ocrImageUri" takes precedence over "imageUrl"; the value may be an http(s) URI or
        // anything the ContentResolver can open, as readImage handles both.
        String image = getIntent().getStringExtra("ocrImageUri");
        if (image == null) image = getIntent().getStringExtra("imageUrl");
        if (image != null) {
            recognize(Uri.parse(image));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 23 the permission is asked at run time; after a grant the camera opens in
        // onRequestPermissionsResult instead of here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or an empty result when the request is interrupted, leaves the camera closed
        // without a message.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    private void openCamera() {
        // Both onResume and the permission result can reach this; the null check keeps a second
        // Camera.open from running while one is held.
        if (camera != null) return;
        try {
            camera = Camera.open();
            // When the surface is not ready yet, onSurfaceTextureAvailable starts the preview
            // later instead.
            if (textureView.isAvailable()) startPreview(textureView.getSurfaceTexture());
        } catch (Exception e) {
            // If the camera cannot be opened, camera stays null and capture answers with its
            // toast.
            AppLogger.log("VisionActivity", "Camera unavailable: " + e.getMessage());
        }
    }

    private void startPreview(SurfaceTexture surface) {
        if (camera == null) return;
        try {
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (Exception e) {
            AppLogger.log("VisionActivity", "Preview failed: " + e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing on each pause frees the device; onResume opens it again.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /** Takes the picture, saves it, shows it in the main chat and reads its text. */
    private void capture() {
        if (camera == null) {
            Toast.makeText(this, "Camera not available.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                try {
                    // The millisecond timestamp gives each capture its own file in app-private
                    // storage.
                    File file = new File(getFilesDir(), "vision_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    // Receivers get the saved file's absolute path under "image_path" before
                    // recognition of that file starts.
                    Intent captured = new Intent("VISION_IMAGE_CAPTURED");
                    captured.putExtra("image_path", file.getAbsolutePath());
                    sendBroadcast(captured);
                    recognize(Uri.fromFile(file));
                } catch (Exception e) {
                    Toast.makeText(VisionActivity.this, "Could not save the picture.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            recognize(data.getData());
        }
    }

    /** Sends the image to OCR; its text goes to the main chat and the screen closes. */
    private void recognize(final Uri image) {
        // The spinner stays until one of the two UI-thread posts below hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Reading and the HTTP call run off the main thread; every view change goes back through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    String text = ocr(readImage(image));
                    // Text that is blank after trimming counts as no text and leads to a toast
                    // instead of a broadcast.
                    if (!text.trim().isEmpty()) {
                        Intent extracted = new Intent("VISION_TEXT_EXTRACTED");
                        extracted.putExtra("extractedText", text.trim());
                        sendBroadcast(extracted);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                // The screen closes only on success; after a failure it stays open
                                // for another try.
                                finish();
                            }
                        });
                        return;
                    }
                    message = "No text found in the image.";
                } catch (Exception e) {
                    // Any exception from reading, the request or JSON parsing ends here, so the
                    // user sees its message in the toast.
                    message = "Text recognition failed: " + e.getMessage();
                }
                // A final copy is needed because message is assigned on two paths and the
                // anonymous Runnable can only capture a final variable.
                final String toast = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(VisionActivity.this, toast, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    private byte[] readImage(Uri image) throws Exception {
        String scheme = image.getScheme();
        // http and https URIs are downloaded directly; every other scheme, including file, goes
        // through the ContentResolver.
        InputStream in = "http".equals(scheme) || "https".equals(scheme)
                ? new URL(image.toString()).openStream()
                : getContentResolver().openInputStream(image);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1, so the whole image is held in memory.
        int n;
        while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    private String ocr(byte[] image) throws Exception {
        // The image travels as a data URI; the key and the data are URL-encoded because base64
        // contains '+', '/' and '=', which form encoding would otherwise garble.
        String body = "apikey=" + URLEncoder.encode(ocrApiKey(), "UTF-8")
                + "&language=eng&base64Image="
                + URLEncoder.encode("data:image/jpeg;base64," + Base64.encodeToString(image, Base64.NO_WRAP), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(OCR_API_URL).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setDoOutput(true);
        // Up to 10 s to connect and 30 s to read; a timeout exception ends up in recognize's
        // catch.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        OutputStream os = conn.getOutputStream();
        os.write(body.getBytes("UTF-8"));
        os.close();
        int code = conn.getResponseCode();
        // Any status but 200 becomes an exception whose message recognize shows, e.g. "HTTP 403".
        if (code != 200) throw new Exception("HTTP " + code);
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) sb.append(line).append('\n');
        reader.close();
        JSONObject result = new JSONObject(sb.toString());
        // The service can answer 200 and still flag an error in the body; ErrorMessage may be an
        // array, whose first entry is used, or a plain string.
        if (result.optBoolean("IsErroredOnProcessing")) {
            JSONArray errors = result.optJSONArray("ErrorMessage");
            throw new Exception(errors != null ? errors.optString(0) : result.optString("ErrorMessage"));
        }
        // Only the first parsed result is used; a missing ParsedText yields an empty string, which
        // recognize reports as no text found.
        return result.getJSONArray("ParsedResults").getJSONObject(0).optString("ParsedText");
    }

    /** The OCR key of the Developer screen, else the bundled asset line "iv:encryptedKey". */
    private String ocrApiKey() throws Exception {
        // A key pair saved in preferences takes priority over the bundled asset, and both are
        // stored encrypted with an IV.
        String encrypted = PreferencesHelper.getEncryptedOcrApiKey(this);
        String iv = PreferencesHelper.getOcrApiKeyIv(this);
        if (encrypted != null && iv != null) {
            return KeystoreHelper.decryptUniversal(encrypted.trim(), iv.trim());
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("encrypted_ocr_api_key.txt")));
        // The asset's first line holds the IV before the colon and the ciphertext after it, so
        // parts[0] is passed as the IV and parts[1] as the ciphertext.
        String[] parts = reader.readLine().split(":");
        reader.close();
        return KeystoreHelper.decryptUniversal(parts[1].trim(), parts[0].trim());
    }
}
