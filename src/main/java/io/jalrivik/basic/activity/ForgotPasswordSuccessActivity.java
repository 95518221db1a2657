/*
 * Confirms that a recovery link was sent. It reads the email from the "recover_email" intent
 * extra, formats it into the success template, and shows the result as HTML beside a common
 * message and a resend button. resendRecoverLink sends that same stored email to
 * ForgotPasswordTask again, and gotRecoverLinkActivity returns to the ForgotPasswordActivity entry
 * screen.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import app.util.ImageLoadHelper;

import app.checkout.ForgotPasswordTask;

public class ForgotPasswordSuccessActivity extends BaseJalrivikActivity {
    TextView resendButton;
    TextView emailSuccessText;
    TextView emailCommonText;
    /**
     * Kept from the intent so a resend uses the same address that is shown on screen; it is null
     * if the extra was missing.
     */
    private String recoverEmail;
    TextView welcomeText;
    /**
     * Makes the same light/dark choice as the entry screen. Only the exact string "light" sets the
     * shaded layout background and light text colors on the welcome, success and common texts;
     * anything else just loads the default background image. It also assigns the welcomeText
     * field.
     */
    private void applyThemeColors() {
        ImageView backGroundImageView = findViewById(R.id.forgot_password_success_screen_background);

        welcomeText = findViewById(R.id.welcomeTextView);

        LinearLayout forgotPasswordScreenLayout = findViewById(R.id.forgot_password_success_screen_layout);

        if (getResources().getString(R.string.starter_screen_background).equals("light")) {
            forgotPasswordScreenLayout.setBackgroundColor(ContextCompat.getColor(this,
                    R.color.theme_dark_10_perc_shade_bg));
            welcomeText.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            emailSuccessText.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            emailCommonText.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));

            ImageLoadHelper.loadResourceImage(getApplicationContext(), R.drawable.starter_screen_bg_light, backGroundImageView);
        } else {
            ImageLoadHelper.loadResourceImage(getApplicationContext(), R.drawable.starter_screen_bg, backGroundImageView);
        }
    }

    /**
     * Starts the original ForgotPasswordActivity, not the V2 screen.
     */
    public void gotRecoverLinkActivity(View view) {
        Intent forgotPasswordActivityIntent = new Intent(this, ForgotPasswordActivity.class);
        startActivity(forgotPasswordActivityIntent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standlone_forgot_password_success_screen);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        recoverEmail = getIntent().getStringExtra("recover_email");

        String commonTemplate = getString(R.string.forgot_password_common_template);
        String forgotPasswordSuccessTemplate = getString(R.string.forgot_password_success_template);
        String resetLinkText = getString(R.string.forgot_password_resend_button_title);
        // String.format fills the template with the email; if the template uses a %s slot and the
        // extra was absent, that slot becomes the text "null".
        String successEmailTemplate = String.format(forgotPasswordSuccessTemplate, recoverEmail);

        emailSuccessText = findViewById(R.id.email_template_success_part);
        emailCommonText = findViewById(R.id.email_template_common_part);
        resendButton = findViewById(R.id.resend_recover_link);

        // The text views are looked up first because the theme colors are applied to them
        applyThemeColors();
        // Html.fromHtml parses the formatted template, so markup in it is rendered, and the email
        // is inserted into that markup without escaping.
        emailSuccessText.setText(Html.fromHtml(successEmailTemplate));
        resendButton.setText(resetLinkText);
        emailCommonText.setText(commonTemplate);
    }

    /**
     * Each press starts a new ForgotPasswordTask with the email stored in onCreate.
     */
    public void resendRecoverLink(View view) {
        new ForgotPasswordTask(this, recoverEmail).execute("");
    }
}
