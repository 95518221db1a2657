/*
 * Collects an email for password recovery, rejects an empty one with a short message, and
 * otherwise passes it to ForgotPasswordV2Task to run asynchronously. The screen's look follows the
 * starter_screen_background string resource. onCreate must find the email field before applying
 * that look, because the light theme styles the field. The sign-in link opens SignInActivity.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import app.checkout.ForgotPasswordV2Task;

/**
 * Same flow as ForgotPasswordActivity but on the V2 layout and task. It extends AppCompatActivity,
 * so nothing from BaseJalrivikActivity applies.
 */
public class ForgotPasswordV2Activity extends AppCompatActivity {
    /**
     * Assigned in onCreate; both the theme step and the submit handler depend on it.
     */
    private EditText emailInput;
    /**
     * Uses the V2 layout ids for the background image and root layout, while the welcome, email
     * label and sign-in text ids have the shared names. Only the exact value "light" applies the
     * light colors, image and input alpha; every other value only loads the default background
     * image.
     */
    private void applyThemeColors() {
        ImageView backGroundImageView = findViewById(R.id.forgot_password_screen_v2_background);

        TextView welcomeTextView = findViewById(R.id.welcomeTextView);
        TextView emailTextView = findViewById(R.id.emailTextView);
        TextView forgotPasswordScreenSignInTextView = findViewById(R.id.forgotPasswordScreenSignInTextView);
        LinearLayout forgotPasswordScreenLayout = findViewById(R.id.forgot_password_screen_V2_layout);
        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            forgotPasswordScreenLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.forgot_password_screen_background_color));
            welcomeTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            emailTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            forgotPasswordScreenSignInTextView.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            ImageLoadHelper.loadResourceImage(getApplicationContext(), R.drawable.starter_screen_bg_light, backGroundImageView);
            // getInteger supplies the alpha, which Drawable.setAlpha expects in the range 0 to
            // 255.
            emailInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            emailInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
        } else {
            ImageLoadHelper.loadResourceImage(getApplicationContext(), R.drawable.starter_screen_bg, backGroundImageView);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_v2);
        // The portrait lock is requested only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        emailInput = (EditText) findViewById(R.id.forgotPasswordEmail);
        // Called after emailInput is set, because the light branch uses it.
        applyThemeColors();
    }

    public void onForgotPasswordSubmit(View view) {
        String recoverEmail = emailInput.getText().toString();
        // Whitespace-only input is not empty, so it reaches the task exactly as typed.
        if (recoverEmail == null || recoverEmail.equals("")) {
            AppPreferences.showShortMessage(getString(R.string.empty_email_forgot_password), this);
        } else {
            new ForgotPasswordV2Task(this, recoverEmail).execute("");
        }
    }

    /**
     * Opens sign-in without finishing this screen, so back returns here.
     */
    public void onStartSignInActivity(View view) {
        Intent signInIntent = new Intent(this, SignInActivity.class);
        startActivity(signInIntent);
    }
}
