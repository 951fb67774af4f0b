package com.example.echoai;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.keystorehelper.KeystoreHelper;
import com.example.keystorehelper.PreferencesHelper;

import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Shared steps of the tests: the stand-ins, stored keys and waiting for worker threads. */
final class TestSupport {
    static final String KEY = "sk-test-key";

    private TestSupport() {
    }

    /** Starts the stand-in server and stores KEY in every key slot, as the Developer screen does. */
    static void standInsAndKeys(Context context) throws Exception {
        StandIn.ensureStarted();
        KeystoreHelper.EncryptionResult r = KeystoreHelper.encryptUniversal(KEY);
        PreferencesHelper.saveEncryptedApiKey(context, r.getCipherText(), r.getIv());
        PreferencesHelper.saveEncryptedImageGenApiKey(context, r.getCipherText(), r.getIv());
        PreferencesHelper.saveEncryptedAiApiKey(context, r.getCipherText(), r.getIv());
        PreferencesHelper.saveEncryptedDeepThinkApiKey(context, r.getCipherText(), r.getIv());
        PreferencesHelper.saveEncryptedExploreApiKey(context, r.getCipherText(), r.getIv());
        PreferencesHelper.saveEncryptedOcrApiKey(context, r.getCipherText(), r.getIv());
        PreferencesHelper.saveEncryptedAzureApiKey(context, r.getCipherText(), r.getIv());
    }

    /** Runs the main looper, letting worker threads go on, until the condition holds (20 s at most). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        }
        fail("Timed out waiting for " + what);
    }
}
