/*
 * Shows a screen where the user enters an email to get a password recovery link, styles it for a
 * light or dark background, and passes a non-empty email to ForgotPasswordTask, which runs
 * asynchronously. A second handler opens SignInActivity. onCreate must look up the email field
 * before the theme step, because the light branch styles that field.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import app.checkout.ForgotPasswordTask;

public class ForgotPasswordActivity extends BaseJalrivikActivity {
    /**
     * Set in onCreate and read by both applyThemeColors and onForgotPasswordSubmit, so it is null
     * until onCreate has assigned it.
     */
    private EditText emailInput;
    /**
     * The look comes from the starter_screen_background string. Only the exact value "light" gives
     * the light layout color, light text colors, the light background image and a reduced input
     * alpha. Any other value, including "Light" in a different case, only loads the default
     * background image.
     */
    private void applyThemeColors() {
        ImageView backGroundImageView = findViewById(R.id.forgot_password_screen_background);

        TextView welcomeTextView = findViewById(R.id.welcomeTextView);
        TextView emailTextView = findViewById(R.id.emailTextView);
        TextView forgotPasswordScreenSignInTextView = findViewById(R.id.forgotPasswordScreenSignInTextView);
        LinearLayout forgotPasswordScreenLayout = findViewById(R.id.forgot_password_screen_layout);
        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            forgotPasswordScreenLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.forgot_password_screen_background_color));
            welcomeTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            emailTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            forgotPasswordScreenSignInTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            ImageLoadHelper.loadResourceImage(getApplicationContext(), R.drawable.starter_screen_bg_light, backGroundImageView);
            // Drawable.setAlpha takes 0 (transparent) to 255 (opaque), so the
            // light_theme_input_opacity integer is read as a value in that range.
            emailInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            emailInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
        } else {
            ImageLoadHelper.loadResourceImage(getApplicationContext(), R.drawable.starter_screen_bg, backGroundImageView);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standlone_forgot_password_screen);
        // Portrait is requested only on API levels below 26 (Android O); newer devices keep
        // whatever orientation applies otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        emailInput = (EditText) findViewById(R.id.forgotPasswordEmail);

        // Must come after emailInput is assigned, since the light branch calls methods on it.
        applyThemeColors();
    }

    public void onForgotPasswordSubmit(View view) {
        String recoverEmail = emailInput.getText().toString();
        // Only an empty string is rejected; an email of only spaces passes and is handed to the
        // task unchanged.
        if (recoverEmail == null || recoverEmail.equals("")) {
            AppPreferences.showShortMessage(getString(R.string.empty_email_forgot_password), this);
        } else {
            new ForgotPasswordTask(this, recoverEmail).execute("");
        }
    }

    /**
     * Has the single View parameter that a layout onClick handler needs; it starts SignInActivity
     * without finishing this screen.
     */
    public void onStartSignInActivity(View view) {
        Intent signInIntent = new Intent(this, SignInActivity.class);
        startActivity(signInIntent);
    }
}
