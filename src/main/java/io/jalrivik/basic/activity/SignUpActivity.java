/*
 * Runs a sign-up screen. onCreate injects the auth and account services, binds and themes the
 * form, and shows or hides the dial code, birthday, rewards consent and mobile verification parts
 * according to business settings. Submission is gated on scrolledToBottom, which a layout
 * listener, a bottom-reached listener or a first submit tap sets; once it is set,
 * onRegistrationSubmit reads the fields and sends them to the sign-up service on an io thread. A
 * successful result goes through verifyLatestTerms, which checks the consumer terms before
 * navigateAfterSignUp picks mobile verification, email verification or the main screen and
 * finishes this activity. Failures go to handleSignUpError and then restore the submit button, and
 * both subscriptions land in one CompositeDisposable that onDestroy disposes.
 */
package io.jalrivik.basic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.applova.clermont.app.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.rest.domain.CountryData;
import io.jalrivik.basic.rest.response.ConsumerTermsResponse;
import io.jalrivik.basic.rest.response.SignUpResponse;
import io.jalrivik.basic.util.CustomScrollView;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.AppPreferences;
import app.util.TermsDialogHelper;
import app.util.ImageLoadHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Calendar;

import javax.inject.Inject;

import app.di.SettingsInjector;
import app.di.AuthComponent;

import app.service.AccountRepository;
import app.service.AuthService;

import app.errors.AppException;
import app.errors.SignUpErrors;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class SignUpActivity extends BaseJalrivikActivity {

    /**
     * Filled by the two component injections at the start of onCreate; only signUp is called on
     * it, from onRegistrationSubmit.
     */
    @Inject
    AuthService signUpService;

    /**
     * Used only for fetchConsumerTerms in verifyLatestTerms, after a sign-up has succeeded.
     */
    @Inject
    AccountRepository termsService;

    TextView msisdnLabel;
    TextView mobileVerificationLabel;
    TextView passwordLabel;
    TextView loginLinkText;
    TextView emailPromotionsText;
    TextView rewardsConsentText;
    LinearLayout mobileVerificationLayout;
    LinearLayout signUpLayout;
    LinearLayout birthdayArea;
    LinearLayout rewardsConsentLayout;
    ImageView showPasswordIcon;
    ImageView backgroundImage;
    /**
     * Read from the incoming intent in onCreate and passed on to the sign-in and main screens;
     * when it is non-null it also stops goToMainScreen from choosing the store list.
     */
    String fragmentIntentExtra;

    CheckBox emailPromotionsCheckBox;
    CheckBox rewardsConsentCheckBox;


    CustomScrollView scrollView;
    /**
     * Gate for onRegistrationSubmit. It becomes true when the content fits without scrolling, when
     * CustomScrollView reports the bottom, or after a first submit tap that scrolls down; nothing
     * sets it back to false.
     */
    private boolean scrolledToBottom;

    private AuthComponent activityComponent;

    private SettingsInjector screenComponent;

    /**
     * Same object as this, assigned in onCreate so anonymous classes and dialogs can use it as
     * their Activity or Context.
     */
    Activity activity;
    EditText nameInput;
    EditText emailInput;
    EditText passwordInput;
    EditText msisdnInput;
    EditText dialCodeInput;
    EditText birthdayInput;

    ProgressBar progressBar;
    Button submitButton;
    TextView termsText;
    TextView mobileVerificationHint;
    TextView headerText;
    TextView nameLabel;
    TextView birthdayLabel;
    TextView emailLabel;
    /**
     * Shared between the date picker and displayBirthday. The picker opens at its values, which
     * hold today's date until the user picks one, and onDateSet writes the picked date back into
     * it.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Holds the subscriptions of both the sign-up call and the terms call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Mirrors the rewards consent checkbox through its change listener and is sent as the last
     * argument of signUp. It stays false when neither rewards block in onCreate sets up the row.
     */
    boolean rewardsConsentChecked = false;

    /**
     * Only a response that reports the latest terms moves on to navigation. A false result asks
     * for the terms again: agreeing sends the acceptance again, closing restores the submit
     * button. An error is logged and restores the submit button.
     */
    private void verifyLatestTerms(SignUpResponse response) {

        // Runs on an io thread and delivers on the main thread, so the observer can touch views.
        // The request comes from AppPreferences rather than from the sign-up response.
        termsService.fetchConsumerTerms(AppPreferences.buildConsumerTermsRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ConsumerTermsResponse>() {
                    @Override
                    public void onSuccess(ConsumerTermsResponse consumerTermsResponse) {
                        if (consumerTermsResponse.isUpdatedToLatest()) {
                            // Navigation finishes this activity; the submit button is then
                            // restored so the views are not left in the progress state.
                            navigateAfterSignUp(response);
                            showSubmitButton();
                        } else {
                            // The first callback runs this check again with the same response, so
                            // it repeats until the terms are reported latest, an error occurs or
                            // the dialog is closed.
                            AppPreferences.showTermsDialog(activity, v -> verifyLatestTerms(response), v -> showSubmitButton());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("SignUpActivity", "An error occurred while completing the request", e);
                        showSubmitButton();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is handed to disposables, on which onDestroy calls
                        // dispose().
                        SignUpActivity.this.disposables.add(d);
                    }
                });
    }


    private void displayBirthday() {
        // Same pattern that onRegistrationSubmit parses back. For example, 5 March 1990 is shown
        // as 03/05/1990.
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        birthdayInput.setText(sdf.format(calendar.getTime()));
    }

    /**
     * Receives the result of signUp on the main thread. Success does not navigate directly; it
     * hands the response to verifyLatestTerms. An error sets a field error or goes to the base
     * error handling, then brings the submit button back so the user can retry.
     */
    private final class SignUpResponseObserver implements SingleObserver<SignUpResponse> {
        @Override
        public void onSuccess(SignUpResponse signUpResponse) {
            Log.d("SignUpActivity", "Sign In Complete >> " + signUpResponse);
            verifyLatestTerms(signUpResponse);
        }

        @Override
        public void onError(Throwable e) {
            Log.e("SignUpActivity", "A signUp error has occurred", e);
            handleSignUpError(e);
            showSubmitButton();
        }

        @Override
        public void onSubscribe(Disposable d) {
            SignUpActivity.this.disposables.add(d);
        }
    }


    /**
     * Answers false for this screen. Sign-up failures go through handleSignUpError, which calls
     * handleError only for codes it does not place on a field.
     */
    @Override
    protected boolean isErrorDialogEnabled() {
        return false;
    }

    /**
     * Maps the AppException code to the input it concerns: focus moves there and the display
     * message becomes that field's error. Two codes can share a field; for example, SI-E-1002 and
     * SI-E-1006 both land on the email input. Unlisted codes go to handleError, and so does any
     * throwable that is not an AppException, after being replaced by the default sign-up error
     * from SignUpErrors.
     */
    private void handleSignUpError(Throwable e) {
        final AppException appException;
        if (e instanceof AppException) {
            appException = (AppException) e;

            switch (appException.getCode()) {
                case "SI-E-1001":
                    nameInput.requestFocus();
                    nameInput.setError(appException.getDisplayMessage());
                    break;

                case "SI-E-1002":
                case "SI-E-1006":
                    emailInput.requestFocus();
                    emailInput.setError(appException.getDisplayMessage());
                    break;

                case "SI-E-1003":
                case "SI-E-1004":
                    passwordInput.requestFocus();
                    // Hides the show-password icon while the error is shown; tapping the password
                    // field clears the error and shows the icon again.
                    showPasswordIcon.setVisibility(View.GONE);
                    passwordInput.setError(appException.getDisplayMessage());
                    break;
                case "SI-E-1005":
                    msisdnInput.requestFocus();
                    msisdnInput.setError(appException.getDisplayMessage());
                    break;
                case "SI-E-1012":
                case "SI-E-1013":
                    // showDatePicker makes the birthday field non-focusable, so focusability is
                    // restored here first; a view that is not focusable does not take focus from
                    // requestFocus.
                    birthdayInput.setFocusableInTouchMode(true);
                    birthdayInput.setFocusable(true);
                    birthdayInput.requestFocus();
                    birthdayInput.setError(appException.getDisplayMessage());

                    break;

                default:
                    handleError(appException);
                    break;
            }

        } else {
            appException = SignUpErrors.defaultSignUpError(this, null);
            handleError(appException);
        }
    }


    /**
     * Mobile number verification wins when both verifications are enabled, and email verification
     * comes next. The main screen is used when neither is enabled or when getBusinessInfo returns
     * null.
     */
    private void navigateAfterSignUp(SignUpResponse response) {
        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(SignUpActivity.this);
        if (businessInfo != null && businessInfo.isConsumerMsisdnVerificationEnabled()) {
            goToMobileVerification(response);
        } else if (businessInfo != null && businessInfo.isConsumerEmailVerificationEnabled()) {
            goToEmailVerification(response);
        } else {
            goToMainScreen();
        }
    }

    /**
     * Called from onRegistrationSubmit before the delayed scroll to the bottom.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void hideDialCode(){
        dialCodeInput.setVisibility(View.GONE);
        Resources r = getApplicationContext().getResources();
        // Converts 35 dp to pixels for the current screen density, truncating the float result. At
        // a density of 2.0 this gives 70 px; at 1.5 the result 52.5 becomes 52. The value is used
        // as the number field's height.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,35,r.getDisplayMetrics());

        // New params replace the field's existing ones: full width, the computed height and no
        // left margin, so the number field starts at the left edge.
        LinearLayout.LayoutParams mlt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px);
        mlt.leftMargin = 0;
        msisdnInput.setLayoutParams(mlt);
    }


    /**
     * Clears any birthday error that handleSignUpError placed and makes the field non-focusable
     * while the picker is in use. The dialog opens at the date held in calendar and reports back
     * through the listener built in onCreate.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener date, View v) {
        birthdayInput.setError(null);
        birthdayInput.setFocusable(false);
        new DatePickerDialog(SignUpActivity.this, date, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Looks up the labels, header, background and layout, then themes them. It also recolors
     * termsText, emailPromotionsText, mobileVerificationHint and the inputs, which are looked up
     * in onCreate, so it must run after those lookups or those references would still be null.
     */
    private void bindViews() {
        backgroundImage = (ImageView) findViewById(R.id.sign_up_screen_background);

        headerText = (TextView)findViewById(R.id.registrationHeaderText);
        nameLabel = (TextView)findViewById(R.id.nameTextView);
        emailLabel = (TextView)findViewById(R.id.emailTextView);
        msisdnLabel = (TextView)findViewById(R.id.msisdnTextView);
        mobileVerificationLabel = (TextView)findViewById(R.id.mobileNumberVerificationText);
        passwordLabel = (TextView)findViewById(R.id.passwordTextView);
        birthdayLabel = (TextView)findViewById(R.id.birthdayTextView);
        loginLinkText = (TextView)findViewById(R.id.loginLinkText);
        signUpLayout = (LinearLayout)findViewById(R.id.sign_up_screen_layout);


        // The light theme is chosen by comparing a string resource with "light". Any other value
        // keeps the layout's own colors and loads the default background image.
        if(getResources().getString(R.string.starter_screen_background).equals("light")) {
            signUpLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.sign_up_screen_background_color));

            headerText.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            nameLabel.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            emailLabel.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            msisdnLabel.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            mobileVerificationLabel.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            passwordLabel.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            birthdayLabel.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            loginLinkText.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            termsText.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            emailPromotionsText.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            mobileVerificationHint.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg_light, backgroundImage);

            // Each input background gets its alpha from an integer resource; Drawable.setAlpha
            // takes values from 0 (transparent) to 255 (opaque).
            nameInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            nameInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));

            emailInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            emailInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));

            passwordInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            passwordInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));

            msisdnInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            msisdnInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));

            dialCodeInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            dialCodeInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));

            birthdayInput.getBackground().setAlpha(getResources().getInteger(R.integer.light_theme_input_opacity));
            birthdayInput.setTextColor(ContextCompat.getColor(this, R.color.light_theme_text_color));


        } else {
            ImageLoadHelper.loadResourceImage(this, R.drawable.starter_screen_bg, backgroundImage);
        }

    }

    /**
     * Fills the dial code from the business country. A null country leaves the field visible and
     * untouched. A country name that findCountryByName does not resolve hides the dial code, the
     * same as the disabled-country-code setting. getBusinessInfo is dereferenced directly, so
     * business info must be available here.
     */
    private void setDialCodeFromCountry(){
        String country = BusinessHelper.getBusinessInfo(getApplicationContext()).getCountry();
        if(country != null) {
            CountryData countryData = AppPreferences.findCountryByName(country, getApplicationContext());
            if(countryData != null) {
                String dialCode = countryData.getDialCode();
                dialCodeInput.setText(dialCode);
            } else {
                hideDialCode();
            }
        }
    }

    /**
     * Passes the account username as the EMAIL extra. finish runs before startActivity, so this
     * screen is not left on the back stack.
     */
    private void goToEmailVerification(SignUpResponse response) {
        Intent intent = new Intent(this, EmailVerificationActivity.class);
        intent.putExtra("EMAIL", response.getAccount().getUsername());
        SignUpActivity.this.finish();
        SignUpActivity.this.startActivity(intent);
    }

    /**
     * The store list is used only for multi-store businesses reached without a fragment extra.
     * Otherwise MainActivity is started with the extra, which may be null.
     */
    private void goToMainScreen() {
        Intent intent;
        if (AppPreferences.isMultiStoreBusiness(getApplicationContext()) && fragmentIntentExtra == null) {
            intent = new Intent(this, BusinessStoresActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("MAIN_ACTIVITY_FRAG_INTENT", fragmentIntentExtra);
        }
        SignUpActivity.this.finish();
        SignUpActivity.this.startActivity(intent);
    }

    /**
     * Same pattern as goToEmailVerification, carrying the account's MSISDN instead.
     */
    private void goToMobileVerification(SignUpResponse response) {
        Intent intent = new Intent(this, MobileNumberVerificationActivity.class);
        intent.putExtra("MSISDN", response.getAccount().getMsisdn());
        SignUpActivity.this.finish();
        SignUpActivity.this.startActivity(intent);
    }

    /**
     * Swaps the same two views as showProgress. The error paths and the terms check call this so
     * the user can submit again.
     */
    private void showSubmitButton() {
        submitButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called before the request starts, so the hidden button cannot be tapped again while a
     * sign-up is in flight.
     */
    private void showProgress() {
        submitButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows url in a WebView inside an alert dialog headed by title. A loading panel stays visible
     * until onPageFinished swaps it for the web view panel, and the close icon dismisses the
     * dialog.
     */
    public void showWebDialog(View v, String url, String title) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getLayoutInflater();
        int layoutResID = R.layout.activity_fivestars_term_dialog;
        View dialogView = inflater.inflate(layoutResID, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        final WebView webView = (WebView) dialogView.findViewById(R.id.urlFivestarsWebView);
        final ImageView closeBtn = (ImageView)dialogView.findViewById(R.id.dialogCloseBtn);
        final TextView dialogTitle = (TextView)dialogView.findViewById(R.id.dialogTitle);
        dialogTitle.setText(title);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final LinearLayout loadingState = (LinearLayout)dialogView.findViewById(R.id.fivestarsLoading);
        final LinearLayout loadedState = (LinearLayout)dialogView.findViewById(R.id.fivetstarWebView);
        loadingState.setVisibility(View.VISIBLE);
        final TextView loadingText = (TextView)dialogView.findViewById(R.id.fivestarsLoadinText);
        loadingText.setTextColor(ContextCompat.getColor(activity, R.color.black));
        loadedState.setVisibility(View.GONE);
        webView.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("SignUpActivity", "Finished loading URL: " +url);
                loadingState.setVisibility(View.GONE);
                loadedState.setVisibility(View.VISIBLE);
            }

            // Calling loadUrl and returning true keeps followed links inside this WebView rather
            // than handing them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        webView.loadUrl(url);
        // Zero spacing is set around the view on the created dialog, although the builder already
        // holds the same view.
        dialog.setView(dialogView, 0, 0, 0, 0);
        dialog.show();
    }


    /**
     * Turns the first occurrence of each linkTexts[i] in the full text into a link handled by
     * clickableSpans[i]. The arrays are indexed together, so clickableSpans needs at least as many
     * entries as linkTexts. Each link text must occur in the text, because indexOf returns -1
     * otherwise and setSpan rejects that range. Example: in "Read Terms" the link "Terms" starts
     * at 5, so the span covers 5 to 10.
     */
    public void linkifyText(String winningNumberExchangeTerms, TextView tv, String[] linkTexts, ClickableSpan[] clickableSpans) {

        SpannableString spannableString = new SpannableString(winningNumberExchangeTerms);
        ClickableSpan clickableSpan;
        String linkText;
        int startIndexOfLink;
        for (int i = 0; i < linkTexts.length; i++) {
            clickableSpan = clickableSpans[i];
            linkText = linkTexts[i];
            startIndexOfLink = winningNumberExchangeTerms.indexOf(linkText);
            spannableString.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + linkText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setHighlightColor(getResources().getColor(R.color.theme_main_color));
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the spans are
        // only drawn.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(spannableString, TextView.BufferType.SPANNABLE);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Both component injections run before super.onCreate, so the injected services are
        // already set when the base onCreate runs.
        activityComponent = ((JalrivikApp) getApplicationContext()).appComponent.signInInjector().build2();
        activityComponent.injectSignUp(this);

        screenComponent = ((JalrivikApp) getApplicationContext()).appComponent.profileInjector().build();
        screenComponent.injectSignUp(this);

        this.activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standalone_signup_screen);

        // Orientation is locked to portrait only below API 26; from API 26 on this call is
        // skipped.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        nameInput = (EditText) findViewById(R.id.nameEditText);
        emailInput = (EditText) findViewById(R.id.emailEditText);
        passwordInput = (EditText) findViewById(R.id.passwordEditText);
        msisdnInput = (EditText) findViewById(R.id.msisdnEditText);
        dialCodeInput = (EditText)findViewById(R.id.msisdnEditTextDialCode);
        progressBar = (ProgressBar) findViewById(R.id.progressCircle);
        submitButton = (Button) findViewById(R.id.registerSubmitBtn);
        termsText = (TextView) findViewById(R.id.termsAndConditionsText);
        birthdayInput = (EditText) findViewById(R.id.birthdayEditText);
        emailPromotionsText = (TextView) findViewById(R.id.emailPromotionsConsentSelectionText);
        emailPromotionsCheckBox = (CheckBox) findViewById(R.id.emailPromotionsConsentSelectionCheckBox);
        mobileVerificationHint = (TextView) findViewById(R.id.mobileNumberVerificationText);
        showPasswordIcon =(ImageView)findViewById(R.id.showPassword);
        mobileVerificationLayout = (LinearLayout) findViewById(R.id.mobileNumberVerificationLayout);
        birthdayArea = (LinearLayout)findViewById(R.id.birthdayInputArea);
        // Null when the intent carries no such extra.
        fragmentIntentExtra = getIntent().getStringExtra("SIGN_IN_ACTIVITY_FRAG_INTENT");
        rewardsConsentLayout = (LinearLayout) findViewById(R.id.rewardsConsentSelectionLayout);
        rewardsConsentText = (TextView) findViewById(R.id.rewardsConsentSelectionText);

        scrollView = (CustomScrollView) findViewById(R.id.signupScrollView);
        // Runs after each layout pass. If the scroll view is at least as tall as its first child,
        // there is nothing to scroll and submission is allowed.
        ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (scrollView.getMeasuredHeight() - scrollView.getChildAt(0).getHeight() >= 0) {
                    // the whole content fits, so nothing is left to scroll
                    scrolledToBottom = true;
                }
            }
        });
        // Moves focus to the touched scroll view, taking it from any input. Returning false lets
        // the scroll view still handle the touch as usual.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.requestFocusFromTouch();
                return false;
            }
        });

        // No layout pass has run yet at this point in onCreate, so the flag is still false and the
        // bottom-reached listener is registered.
        if(!scrolledToBottom) {
            scrollView.setOnBottomReachedListener(new CustomScrollView.OnBottomReachedListener() {
                @Override
                public void onBottomReached()
                {
                    scrolledToBottom = true;
                }});
        }


        // First rewards variant: rewards are enabled and the provider name equals, ignoring case,
        // the fixed name tested here. The consent text gets two clickable parts that open web
        // dialogs. In every other case this block hides the rewards row, and the next block may
        // show it again.
        if (BusinessHelper.isRewardsEnabledBusiness(getApplicationContext()) && BusinessHelper.getRewardsProviderName(getApplicationContext()).isPresent() && BusinessHelper.getRewardsProviderName(getApplicationContext()).get().equalsIgnoreCase("fivestars")) {
            rewardsConsentLayout.setVisibility(View.VISIBLE);
            rewardsConsentCheckBox = (CheckBox)findViewById(R.id.rewardsConsentSelectionCheckBox);

            ClickableSpan termClick = new ClickableSpan() {
                public void onClick(View v) {
                    SignUpActivity.this.showWebDialog(v, "https://www.fivestars.com/legal/", SignUpActivity.this.getResources().getString(R.string.rewards_fivestars_term_dialog_title));
                }
                // Link color follows the pressed state of the whole consent text: darker while it
                // is pressed and the theme color otherwise. Links are never underlined.
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    int textColor;
                    if (SignUpActivity.this.rewardsConsentText.isPressed()) {
                        textColor = SignUpActivity.this.getResources().getColor(R.color.theme_main_color_dark);
                    } else {
                        textColor = SignUpActivity.this.getResources().getColor(R.color.theme_main_color);
                    }
                    ds.setColor(textColor);
                    ds.setUnderlineText(false);
                }
            };

            ClickableSpan privacyClick = new ClickableSpan() {
                public void onClick(View v) {
                    SignUpActivity.this.showWebDialog(v, "https://www.fivestars.com/privacy/", SignUpActivity.this.getResources().getString(R.string.rewards_fivestars_privacy_dialog_title));
                }
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    int textColor;
                    if (SignUpActivity.this.rewardsConsentText.isPressed()) {
                        textColor = SignUpActivity.this.getResources().getColor(R.color.theme_main_color_dark);
                    } else {
                        textColor = SignUpActivity.this.getResources().getColor(R.color.theme_main_color);
                    }
                    ds.setColor(textColor);
                    ds.setUnderlineText(false);
                }
            };
            // "Terms" and "Privacy Policy" must appear in the agreement string resource, or
            // linkifyText cannot place the spans.
            SignUpActivity.this.linkifyText(SignUpActivity.this.getString(R.string.signup_fivestars_rewards_agreement_display_text), SignUpActivity.this.rewardsConsentText, new String[]{"Terms", "Privacy Policy"}, new ClickableSpan[]{termClick, privacyClick});

            // Keeps rewardsConsentChecked in step with the box; the value is read only when the
            // form is submitted.
            rewardsConsentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    rewardsConsentChecked = isChecked;
                }
            });
        } else {
            rewardsConsentLayout.setVisibility(View.GONE);
        }


        // Second rewards variant: rewards are enabled and the provider has any other name. It
        // shows the row again after the first block hid it, with plain text taken from the
        // business settings. When rewards are off or no provider name is present, neither block
        // shows the row and the consent stays false.
        if (BusinessHelper.isRewardsEnabledBusiness(getApplicationContext()) && BusinessHelper.getRewardsProviderName(getApplicationContext()).isPresent() && !BusinessHelper.getRewardsProviderName(getApplicationContext()).get().equalsIgnoreCase("fivestars")) {
            rewardsConsentLayout.setVisibility(View.VISIBLE);
            rewardsConsentCheckBox = (CheckBox)findViewById(R.id.rewardsConsentSelectionCheckBox);

            // Each step of get().getText().getEn() is checked before use. If any step is
            // missing, the default agreement text is shown.
            if(
                    BusinessHelper.getSignUpModalRewardsEnrollementText(getApplicationContext()).isPresent()
                            &&
                            !BusinessHelper.getSignUpModalRewardsEnrollementText(getApplicationContext()).isEmpty()
                            &&
                            BusinessHelper.getSignUpModalRewardsEnrollementText(getApplicationContext()).get().getText() != null
                            &&
                            BusinessHelper.getSignUpModalRewardsEnrollementText(getApplicationContext()).get().getText().getEn() != null

            ){
                rewardsConsentText.setText(BusinessHelper.getSignUpModalRewardsEnrollementText(getApplicationContext()).get().getText().getEn());
            } else{
                rewardsConsentText.setText(R.string.signup_default_rewards_agreement_display_text);
            }

            rewardsConsentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    rewardsConsentChecked = isChecked;
                }
            });
        }


        // The dial code is either hidden outright or filled from the business country, and filling
        // it can still hide it.
        if (BusinessHelper.StoreFrontConfigs.isCountryCodeDisabled(getApplicationContext())){
            hideDialCode();
        } else {
            setDialCodeFromCountry();

        }
        // Comes after the lookups above because it recolors views that they assigned.
        bindViews();
        // The hint is shown only when mobile number verification is enabled. The same setting
        // makes navigateAfterSignUp go to that screen first.
        if (BusinessHelper.getBusinessInfo(getApplicationContext()).isConsumerMsisdnVerificationEnabled()) {
            mobileVerificationLayout.setVisibility(View.VISIBLE);
            mobileVerificationHint.setText(Html.fromHtml(getString(R.string.signup_mobile_verification_text)));
        } else {
            mobileVerificationLayout.setVisibility(View.GONE);
        }

        // The resource holds HTML, which Html.fromHtml turns into styled text. A tap on the text
        // also opens the terms dialog from TermsDialogHelper.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        String linkText = getResources().getString(R.string.signup_terms_and_conditions_text);
        termsText.setText(Html.fromHtml(linkText));
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsDialogHelper.showTermsDialog(activity);
            }
        });

        // Email promotions consent starts checked, so emailConsent is true unless the user clears
        // the box.
        emailPromotionsCheckBox.setChecked(true);

        // The field click listeners below each clear the error that handleSignUpError may have
        // placed on that field.
        nameInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nameInput.setError(null);
            }
        });

        passwordInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordIcon.setVisibility(View.VISIBLE);

                passwordInput.setError(null);
            }
        });


        emailInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInput.setError(null);
            }
        });

        msisdnInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                msisdnInput.setError(null);
            }
        });

        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            // Toggle state kept inside this listener: 0 means the next tap shows the password, and
            // 1 means it hides it again. Each branch puts the cursor back at the end of the text
            // after the input type changes.
            int visibilityState = 0;
            @Override
            public void onClick(View view) {
                if(visibilityState == 0){
                    // without the text class the password is shown in plain text
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                    showPasswordIcon.setImageResource(R.drawable.visible_passwords);
                    visibilityState = 1;
                } else if (visibilityState == 1){
                    showPasswordIcon.setImageResource(R.drawable.visibility_off_passwords);
                    // The text class plus the password variation masks the input again.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordInput.setSelection(passwordInput.getText().length());
                    visibilityState = 0;
                }

            }
        });


        // Stores the picked date in calendar field by field. monthOfYear is zero-based like
        // Calendar.MONTH, so a value of 2 stores March. displayBirthday then writes the date to
        // the field.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                displayBirthday();
            }
        };


        // When the birthday setting is off, the whole area is hidden. onRegistrationSubmit checks
        // the same setting and sends an empty birthday.
        if(!BusinessHelper.StoreFrontConfigs.isSignUpBirthdayFieldEnabled(getApplicationContext())){
            birthdayArea.setVisibility(View.GONE);
        }


        // The birthday comes from the picker rather than from typed text.
        birthdayInput.setOnClickListener(v -> SignUpActivity.this.showDatePicker(date, v));



    }

    /**
     * dispose() on disposables runs here, after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Submit handler. While scrolledToBottom is false, a tap only hides the keyboard, scrolls to
     * the bottom and sets the flag, so the next tap submits.
     */
    public void onRegistrationSubmit(View view) {

        if(scrolledToBottom) {


            showProgress();

            String name = nameInput.getText().toString().trim();
            String email = emailInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            String msisdn = msisdnInput.getText().toString().trim();
            boolean emailConsent = emailPromotionsCheckBox.isChecked();
            // The birthday goes from the on-screen pattern to an ISO 8601 date; for example,
            // 03/05/1990 becomes 1990-03-05. If the field is empty or cannot be parsed, parse
            // throws and the birthday is sent as an empty string.
            String sdf = "MM/dd/yyyy";
            SimpleDateFormat simpleSdf = new SimpleDateFormat(sdf);
            sdf = "yyyy-MM-dd";
            SimpleDateFormat newsdf = new SimpleDateFormat(sdf, Locale.US);
            String birthday = "";

            if (BusinessHelper.StoreFrontConfigs.isSignUpBirthdayFieldEnabled(getApplicationContext())) {
                try {
                    birthday = newsdf.format(simpleSdf.parse(birthdayInput.getText().toString().trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                    birthday = "";
                }
            }

            // The trimmed fields, an empty second argument and both consent flags go to the
            // sign-up service off the main thread. The observer's onSubscribe registers the
            // subscription for disposal.
            signUpService.signUp(name, "", email, password, msisdn, birthday, emailConsent,rewardsConsentChecked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SignUpResponseObserver());
        } else {

            hideKeyboard(activity);
            // The scroll runs 200 ms later, after the keyboard has been asked to hide.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 200);
            scrolledToBottom = true;


        }
    }

    /**
     * Forwards the fragment extra to the sign-in screen only when it is present, then finishes
     * this screen.
     */
    public void startSignInActivity(View view) {
        Intent intent = new Intent(this, SignInActivity.class);
        if (fragmentIntentExtra != null) {
            intent.putExtra("SIGN_IN_ACTIVITY_FRAG_INTENT", fragmentIntentExtra);
        }
        SignUpActivity.this.finish();
        SignUpActivity.this.startActivity(intent);
    }

    /**
     * Shows the business terms URL in a web dialog, and does nothing when the URL is null. The
     * result of getBusinessInfo is used without a null check.
     */
    public void termsAndConditionsPageView(View view){

        BusinessInfo businessInfo = BusinessHelper.getBusinessInfo(SignUpActivity.this);
        if(businessInfo.getTermsAndConditionsUrl() != null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SignUpActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            int layoutResID = R.layout.activity_signup_term_condions_dialog;
            View dialogView = inflater.inflate(layoutResID, null);
            dialogBuilder.setView(dialogView);
            final AlertDialog dialog = dialogBuilder.create();
            final WebView webView = (WebView) dialogView.findViewById(R.id.urlWebView);
            final ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            webView.loadUrl(businessInfo.getTermsAndConditionsUrl());
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.show();

        }
    }
}
