/*
 * Shows five profile text values from the private EchoAI_Profile preferences file and lets the
 * user edit each one by tapping it. onCreate fills every TextView from its key, using a
 * placeholder when the key is unset, then wires each view to showEditDialog with that same key.
 * The dialog writes the new value both to preferences and to the view, so the two stay in step
 * without a reload.
 */
package com.example.echoai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ProfileActivity extends Activity {
    private static final String PREFS_NAME = "EchoAI_Profile";
    private static final String KEY_PROFILE_NAME = "profile_name";
    private static final String KEY_HOBBIES = "profile_hobbies";
    private static final String KEY_FAVORITE_COLOR = "profile_favorite_color";
    private static final String KEY_FAVORITE_FOOD = "profile_favorite_food";
    private static final String KEY_FAVORITE_MOVIE = "profile_favorite_movie";

    private TextView profileName;
    private TextView profileHobbies;
    private TextView profileFavoriteColor;
    private TextView profileFavoriteFood;
    private TextView profileFavoriteMovie;
    private ImageButton backButton;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        profileName = findViewById(R.id.profileName);
        profileHobbies = findViewById(R.id.profileHobbies);
        profileFavoriteColor = findViewById(R.id.profileFavoriteColor);
        profileFavoriteFood = findViewById(R.id.profileFavoriteFood);
        profileFavoriteMovie = findViewById(R.id.profileFavoriteMovie);
        backButton = findViewById(R.id.backButton);

        // The placeholders are display defaults only and are not written to preferences until the
        // user saves.
        profileName.setText(prefs.getString(KEY_PROFILE_NAME, "User Name"));
        profileHobbies.setText(prefs.getString(KEY_HOBBIES, "Not specified"));
        profileFavoriteColor.setText(prefs.getString(KEY_FAVORITE_COLOR, "Not specified"));
        profileFavoriteFood.setText(prefs.getString(KEY_FAVORITE_FOOD, "Not specified"));
        profileFavoriteMovie.setText(prefs.getString(KEY_FAVORITE_MOVIE, "Not specified"));

        profileName.setOnClickListener(v -> showEditDialog(KEY_PROFILE_NAME, "Edit Name", profileName));
        profileHobbies.setOnClickListener(v -> showEditDialog(KEY_HOBBIES, "Edit Hobbies", profileHobbies));
        profileFavoriteColor.setOnClickListener(v -> showEditDialog(KEY_FAVORITE_COLOR, "Edit Favorite Color", profileFavoriteColor));
        profileFavoriteFood.setOnClickListener(v -> showEditDialog(KEY_FAVORITE_FOOD, "Edit Favorite Food", profileFavoriteFood));
        profileFavoriteMovie.setOnClickListener(v -> showEditDialog(KEY_FAVORITE_MOVIE, "Edit Favorite Movie", profileFavoriteMovie));

        // Only the back button is checked for null. The other views are used directly.
        if (backButton != null) {
            backButton.setOnClickListener(v -> finish());
        }
    }

    private void showEditDialog(String key, String title, TextView field) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The input is prefilled from the view, so an unset field opens showing its placeholder,
        // e.g. 'Not specified', and saving it unchanged stores that text as a real value.
        input.setText(field.getText().toString());

        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage("Enter new value:")
            .setView(input)
            .setPositiveButton("Save", (dialog, which) -> {
                // Whitespace is trimmed and an empty result is ignored, so a field can be changed
                // here but never cleared back to its placeholder.
                String value = input.getText().toString().trim();
                if (!value.isEmpty()) {
                    SharedPreferences.Editor editor = prefs.edit();
                    // apply persists in the background, and the view is updated right after, so
                    // the screen does not wait for the disk write.
                    editor.putString(key, value);
                    editor.apply();
                    field.setText(value);
                }
            })
            .setNegativeButton("Cancel", null)
            .show();
    }
}
