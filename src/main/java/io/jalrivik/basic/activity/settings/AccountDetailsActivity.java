/*
 * Shows the user's account details and lets the user edit first name, last name, mobile number
 * and, while none is stored yet, birthday, then sends the changes as a list of replace operations.
 * onCreate finds the views and calls loadUserDetails. That call's success handler reads the stored
 * SessionAccount into sessionAccount and fills the fields in read-only mode. Edit unlocks the
 * fields and shows Save and Discard. Discard restores the fields from sessionAccount. Save
 * validates the input, converts the birthday from MM/dd/yyyy to yyyy-MM-dd and calls saveAccount,
 * whose SaveObserver reloads sessionAccount and returns the screen to read-only mode. Both
 * requests run on a background scheduler, deliver on the main thread and register in disposables,
 * which onDestroy clears.
 */
package io.jalrivik.basic.activity.settings;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.BaseJalrivikActivity;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.util.helper.BusinessHelper;

import app.util.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.di.SettingsInjector;

import app.service.AccountRepository;

import app.errors.AppException;

import app.observer.ResponseObserver;

import app.scheduling.SchedulerProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.disposables.Disposable;

import validation.DateValidator;

public class AccountDetailsActivity extends BaseJalrivikActivity {

    /**
     * These view fields are all assigned by findViewById in onCreate and must not be used before
     * setContentView has run.
     */
    LinearLayout progressArea;
    LinearLayout userDetailsArea;
    RelativeLayout buttonArea;
    LinearLayout errorArea;
    TextView nameHeader;
    TextView errorText;
    TextView processingText;
    Button editButton;
    Button saveButton;
    Button discardButton;
    EditText emailEditText;
    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText msisdnEditText;
    EditText dialCodeEditText;
    EditText birthdayEditText;
    TextView mobileDisableText;

    ImageView backButton;
    /**
     * Set to this in onCreate and used by the asynchronous callbacks and click handlers wherever a
     * Context is needed.
     */
    Activity activity;
    /**
     * Starts at the current date and holds the last date picked, so each reopening of the date
     * picker starts from the previous choice.
     */
    final Calendar calendar = Calendar.getInstance();

    AccountRepository accountRepository;
    private SettingsInjector component;
    /**
     * Collects the subscriptions of both the load and save requests, so onDestroy can dispose them
     * before their callbacks touch views that are gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Null until a load succeeds. It is the baseline Discard restores from, and it decides whether
     * the birthday field can be edited and recoloured.
     */
    SessionAccount sessionAccount;

    /**
     * Locks the four editable fields by turning off enabled, clickable, cursor and both focusable
     * flags. The email and dial-code fields are not touched here, and enableFields reverses these
     * same flags.
     */
    private void disableFields(){
        firstNameEditText.setEnabled(false);
        firstNameEditText.setClickable(false);
        firstNameEditText.setCursorVisible(false);
        firstNameEditText.setFocusableInTouchMode(false);
        firstNameEditText.setFocusable(false);
        lastNameEditText.setEnabled(false);
        lastNameEditText.setClickable(false);
        lastNameEditText.setCursorVisible(false);
        lastNameEditText.setFocusableInTouchMode(false);
        lastNameEditText.setFocusable(false);
        msisdnEditText.setEnabled(false);
        msisdnEditText.setClickable(false);
        msisdnEditText.setCursorVisible(false);
        msisdnEditText.setFocusableInTouchMode(false);
        msisdnEditText.setFocusable(false);
        birthdayEditText.setEnabled(false);
        birthdayEditText.setClickable(false);
        birthdayEditText.setCursorVisible(false);
        birthdayEditText.setFocusableInTouchMode(false);
        birthdayEditText.setFocusable(false);
    }

    private void enableFields(){
        firstNameEditText.setEnabled(true);
        firstNameEditText.setClickable(true);
        firstNameEditText.setCursorVisible(true);
        firstNameEditText.setFocusableInTouchMode(true);
        firstNameEditText.setFocusable(true);
        lastNameEditText.setEnabled(true);
        lastNameEditText.setClickable(true);
        lastNameEditText.setCursorVisible(true);
        lastNameEditText.setFocusableInTouchMode(true);
        lastNameEditText.setFocusable(true);

        //determine if mobile is disabled
        if(!BusinessHelper.StoreFrontConfigs.isUserProfileMobileNumberFieldDisabled(this)) {
            msisdnEditText.setEnabled(true);
            msisdnEditText.setClickable(true);
            msisdnEditText.setCursorVisible(true);
            msisdnEditText.setFocusableInTouchMode(true);
            msisdnEditText.setFocusable(true);
        }
        else{
            msisdnEditText.setEnabled(false);
            msisdnEditText.setClickable(false);
            msisdnEditText.setCursorVisible(false);
            msisdnEditText.setFocusableInTouchMode(false);
            msisdnEditText.setFocusable(false);
        }
        // A stored birthday can't be changed: the field unlocks only when none is stored. It stays
        // locked after disableFields otherwise. Needs sessionAccount to be non-null, which
        // onEditClicked checks first.
        if(sessionAccount.getBirthday() == null || sessionAccount.getBirthday().isEmpty()){
            birthdayEditText.setEnabled(true);
            birthdayEditText.setClickable(true);
            birthdayEditText.setCursorVisible(true);
            birthdayEditText.setFocusableInTouchMode(true);
            birthdayEditText.setFocusable(true);
        }
    }

    /**
     * Builds a JSON Patch style array of four "replace" operations, in the order firstName,
     * lastName, birthday, msisdn. All four are sent on every save, whether changed or not, and an
     * empty birthday is sent as an empty string value.
     */
    private JsonArray buildPatchBody(String firstName, String lastName, String msisdn, String birthday){

        JsonArray array = new JsonArray();
        JsonObject firstNameObject = new JsonObject();
        JsonObject lastNameObject = new JsonObject();
        JsonObject birthdayObject = new JsonObject();
        JsonObject msisdnObject = new JsonObject();

        firstNameObject.addProperty("op", "replace");
        firstNameObject.addProperty("path", "/firstName");
        firstNameObject.addProperty("value", firstName);
        lastNameObject.addProperty("op", "replace");
        lastNameObject.addProperty("path", "/lastName");
        lastNameObject.addProperty("value", lastName);
        birthdayObject.addProperty("op", "replace");
        birthdayObject.addProperty("path", "/birthday");
        birthdayObject.addProperty("value", birthday);
        msisdnObject.addProperty("op", "replace");
        msisdnObject.addProperty("path", "/msisdn");
        msisdnObject.addProperty("value", msisdn);

        array.add(firstNameObject);
        array.add(lastNameObject);
        array.add(birthdayObject);
        array.add(msisdnObject);

        return array;
    }

    /**
     * A new instance per call, using the US locale and SimpleDateFormat's default lenient
     * parsing.
     */
    private SimpleDateFormat createDateFormat(String pattern){
        return new SimpleDateFormat(pattern, Locale.US);
    }

    /**
     * Returns an empty string instead of throwing when parsing fails, including for empty input.
     * The parse is lenient, so "13/01/2020" read as MM/dd/yyyy rolls over to January 2021 and
     * becomes "2021-01-01". Text after a matched pattern is ignored.
     */
    private String convertDate(String date, String sourcePattern, String targetPattern){

        Date dateObject;
        String newDateString = "";

        try {
            dateObject = createDateFormat(sourcePattern).parse(date);
            newDateString = createDateFormat(targetPattern).format(dateObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return newDateString;
    }

    /**
     * Prefixes "+" and then removes every occurrence of the business country's dial code, then any
     * leftover "+". With a dial code of "+94", "94771234567" becomes "+94771234567" and then
     * "771234567". Because String.replace removes all occurrences, a matching sequence later in
     * the number is removed too.
     */
    private String stripDialCode(String msisdn){
        msisdn = "+" + msisdn;
        String mMsisdn = msisdn.replace(getDialCode2(), "");
        if(mMsisdn.contains("+"))
            mMsisdn = mMsisdn.replace("+", "");
        return mMsisdn;
    }

    /**
     * Looks up the business's country by name and returns that country's dial code. The result is
     * shown in dialCodeEditText and stripped from stored numbers by stripDialCode.
     */
    private String getDialCode2(){
        return AppPreferences.findCountryByName(BusinessHelper.getBusinessInfo(getApplicationContext()).getCountry(),
                getApplicationContext()).getDialCode();
    }

    /**
     * Shows only the progress area while the request runs. The success handler fills the fields
     * from the account stored in AppPreferences, not from the response object.
     */
    private void loadUserDetails(){
        //set default view
        progressArea.setVisibility(View.VISIBLE);
        userDetailsArea.setVisibility(View.GONE);
        buttonArea.setVisibility(View.GONE);
        //make call
        accountRepository.getUserDetails()
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ConsumerUserEntry>() {
                       @Override
                       public void onSubscribe(Disposable d) {
                           disposables.add(d);
                       }

                       @Override
                       public void onSuccess(ConsumerUserEntry consumerUserEntry) {
                           progressArea.setVisibility(View.GONE);
                           userDetailsArea.setVisibility(View.VISIBLE);
                           buttonArea.setVisibility(View.VISIBLE);
                           sessionAccount = AppPreferences.getUserAccountDetails(activity);
                           populateFields(sessionAccount);
                           //determine if the mobile number field is disabled
                           if (BusinessHelper.StoreFrontConfigs.isUserProfileMobileNumberFieldDisabled(activity)) {
                               mobileDisableText.setVisibility(View.VISIBLE);
                               mobileDisableText.setTextColor(getResources().getColor(R.color.light_grey));
                               String mobileDisabledText = String.format(getResources().getString(R.string.user_mobile_number_disabled_alert_text),
                                       getResources().getString(R.string.support_contact_email_address));
                               makeTextLinkable(getResources().getString(R.string.support_contact_email_address), mobileDisabledText, mobileDisableText);
                           }
                       }

                       @Override
                       public void onError(Throwable throwable) {
                           Log.e("UserProfileActivity", "An error occured while getting user details", throwable);
                           progressArea.setVisibility(View.GONE);
                           buttonArea.setVisibility(View.VISIBLE);
                           handleError((AppException) throwable);
                       }
                   }
                );
    }

    /**
     * Only the code "CU-E-1004" is shown inline in the error area with the exception's message.
     * Every other code goes to the base class's handleError. The cast assumes every error the save
     * request delivers is an AppException.
     */
    private void handleLoadError(Throwable throwable){
        AppException exception = (AppException) throwable;
        if(exception.getCode().equals("CU-E-1004")){
            errorArea.setVisibility(View.VISIBLE);
            errorText.setText(exception.getLocalizedMessage());
        }
        else {
            handleError(exception);
        }
    }

    /**
     * The dialog opens at the date held in calendar. The chosen date comes back through the
     * listener built in onCreate.
     */
    private void showDatePicker(DatePickerDialog.OnDateSetListener onDateSetListener, View view){
        DatePickerDialog mDatePickerDialog = new DatePickerDialog(this, onDateSetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        mDatePickerDialog.show();

    }

    /**
     * Opens an email app on a mailto URI with ACTION_SENDTO. If no app can handle it, the
     * ActivityNotFoundException is swallowed and the tap does nothing.
     */
    private void sendEmail(String emailAddress){
        String uriText = String.format("mailto:%s", emailAddress);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(uriText));
        try {

            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // cannot send email for some reason
        }
    }

    /**
     * Read-only styling. The mobile field keeps its colour when the config locks it. A stored
     * birthday keeps its current colour, since it is reset to getCurrentTextColor. Reads
     * sessionAccount, so callers must have loaded it first.
     */
    private void applyViewColor(int color){
        firstNameEditText.setTextColor(color);
        lastNameEditText.setTextColor(color);
        if(!BusinessHelper.StoreFrontConfigs.isUserProfileMobileNumberFieldDisabled(activity))
            msisdnEditText.setTextColor(color);
        if(sessionAccount.getBirthday() == null || sessionAccount.getBirthday().isEmpty())
            birthdayEditText.setTextColor(color);
        else
            birthdayEditText.setTextColor(birthdayEditText.getCurrentTextColor());
        if(BusinessHelper.StoreFrontConfigs.isUserProfileMobileNumberFieldDisabled(activity)){
            mobileDisableText.setVisibility(View.VISIBLE);
            mobileDisableText.setTextColor(getResources().getColor(R.color.light_grey));
            String mobileDisabledText = String.format(getResources().getString(R.string.user_mobile_number_disabled_alert_text),
                    getResources().getString(R.string.support_contact_email_address));
            makeTextLinkable(getResources().getString(R.string.support_contact_email_address), mobileDisabledText, mobileDisableText);
        }
    }

    /**
     * Edit-mode styling: only the fields enableFields unlocks get the new colour. The mobile note
     * turns darkest grey and its email address becomes tappable through makeEmailLinkable, unlike
     * in read-only mode.
     */
    private void applyEditColor(int color){
        firstNameEditText.setTextColor(color);
        lastNameEditText.setTextColor(color);
        if(!BusinessHelper.StoreFrontConfigs.isUserProfileMobileNumberFieldDisabled(this))
            msisdnEditText.setTextColor(color);
        if(sessionAccount.getBirthday() == null || sessionAccount.getBirthday().isEmpty())
            birthdayEditText.setTextColor(color);
        if(BusinessHelper.StoreFrontConfigs.isUserProfileMobileNumberFieldDisabled(activity)){
            mobileDisableText.setVisibility(View.VISIBLE);
            mobileDisableText.setTextColor(getResources().getColor(R.color.darkest_grey));
            String mobileDisabledText = String.format(getResources().getString(R.string.user_mobile_number_disabled_alert_text),
                    getResources().getString(R.string.support_contact_email_address));
            makeEmailLinkable(getResources().getString(R.string.support_contact_email_address), mobileDisabledText, mobileDisableText);
        }
    }

    /**
     * A null account leaves every field as it is. An empty last name leaves the text alone and
     * shows a hint. A stored birthday "1990-04-25" is shown as "04/25/1990". The header joins
     * first and last name with a space, dropping a null last name.
     */
    private void populateFields(SessionAccount sessionAccount){
        if(sessionAccount != null) {
            emailEditText.setText(sessionAccount.getEmail());
            firstNameEditText.setText(sessionAccount.getFirstName());
            if(sessionAccount.getLastName() == null || sessionAccount.getLastName().isEmpty())
                lastNameEditText.setHint(R.string.account_details_last_name_hint);
            else
                lastNameEditText.setText(sessionAccount.getLastName());
            dialCodeEditText.setText(getDialCode2());
            nameHeader.setText(sessionAccount.getFirstName() + " " + (sessionAccount.getLastName() != null ? sessionAccount.getLastName() : ""));
            msisdnEditText.setText(stripDialCode(sessionAccount.getMsisdn()));
            if(sessionAccount.getBirthday() != null && !sessionAccount.getBirthday().isEmpty()){
                String formattedDateOfBirth = convertDate(sessionAccount.getBirthday(), "yyyy-MM-dd", "MM/dd/yyyy");
                birthdayEditText.setText(formattedDateOfBirth);
            }
        }
    }

    /**
     * Returns the screen to read-only mode after a save, using the values the server returned.
     * Birthday and email are not refilled here. The text in those fields stays as it was before
     * saving.
     */
    private void populateFromEntry(ConsumerUserEntry consumerUserEntry){
        errorArea.setVisibility(View.GONE);
        progressArea.setVisibility(View.GONE);
        buttonArea.setVisibility(View.VISIBLE);
        discardButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);

        firstNameEditText.setText(consumerUserEntry.getFirstName());
        if(consumerUserEntry.getLastName() == null || consumerUserEntry.getLastName().isEmpty())
            lastNameEditText.setHint(R.string.account_details_last_name_hint);
        else
            lastNameEditText.setText(consumerUserEntry.getLastName());
        msisdnEditText.setText(stripDialCode(consumerUserEntry.getMsisdn()));
        nameHeader.setText(consumerUserEntry.getFirstName() + " " + (consumerUserEntry.getLastName() != null ? consumerUserEntry.getLastName() : ""));
        disableFields();
        // applyViewColor reads sessionAccount, which SaveObserver refreshes before calling this
        // method.
        applyViewColor(getResources().getColor(R.color.default_text_color));
    }

    /**
     * Hides the buttons while the request runs, so Save can't be pressed again until SaveObserver
     * shows them again.
     */
    private void saveAccount(String firstName, String lastName, String msisdn, String birthday){
        JsonArray jsonArray = buildPatchBody(firstName, lastName, msisdn, birthday);
        progressArea.setVisibility(View.VISIBLE);
        processingText.setText(R.string.update_account_details__processing);
        buttonArea.setVisibility(View.GONE);
        accountRepository.updateUserDetails(jsonArray)
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaveObserver());
    }

    /**
     * Handles the save response. sessionAccount is reloaded before populateFromEntry, so the
     * read-only colouring and any later Discard use the newly stored account.
     */
    private final class SaveObserver implements ResponseObserver<ConsumerUserEntry>{

        public SaveObserver(){}

        @Override
        public void onSuccess(ConsumerUserEntry consumerUserEntry) {
            sessionAccount = AppPreferences.getUserAccountDetails(activity);
            populateFromEntry(consumerUserEntry);
        }

        @Override
        public void onError(Throwable throwable) {
            progressArea.setVisibility(View.GONE);
            buttonArea.setVisibility(View.VISIBLE);
            handleLoadError(throwable);
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposables.add(d);
        }
    }

    /**
     * Colours only the first occurrence of emailAddress and makes it open the mail app. The click
     * always targets the support address resource, not the emailAddress parameter. If the text
     * lacks the address, it is set unstyled. A transparent highlight hides the tap flash.
     */
    public void makeEmailLinkable(String emailAddress, String fullText, TextView textView){

        SpannableString spannableString = new SpannableString(fullText);

        if(fullText.contains(emailAddress)) {
            int start = fullText.indexOf(emailAddress);
            int end = start + emailAddress.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    sendEmail(getResources().getString(R.string.support_contact_email_address));
                }

                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link is redrawn in the darker theme colour while the TextView is
                    // pressed, giving tap feedback without an underline.
                    int color = textView.isPressed() ? getResources().getColor(R.color.theme_main_color_dark) : getResources().getColor(R.color.theme_main_color);
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
        textView.setHighlightColor(getResources().getColor(R.color.transparent));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same styling as makeEmailLinkable, but the span's onClick is empty, so the address looks
     * like a link in read-only mode and does nothing when tapped.
     */
    public void makeTextLinkable(String emailAddress, String fullText, TextView textView){

        SpannableString spannableString = new SpannableString(fullText);

        if(fullText.contains(emailAddress)) {
            int start = fullText.indexOf(emailAddress);
            int end = start + emailAddress.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                }

                @Override public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.theme_main_color_dark));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
        textView.setHighlightColor(getResources().getColor(R.color.transparent));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injector component is built and applied to this activity before super.onCreate runs.
        component = ((JalrivikApp) this.getApplicationContext()).appComponent.profileInjector().build();
        component.injectAccountDetails(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_profile_layout);

        // Must be set before loadUserDetails starts, because its callbacks pass activity to
        // AppPreferences and BusinessHelper.
        activity = this;

        backButton = findViewById(R.id.customBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View view) {
                                              AccountDetailsActivity.this.onBackPressed();
                                          }
                                      });
        //retrieve views

        progressArea = findViewById(R.id.progressCircleArea);
        userDetailsArea = findViewById(R.id.userDetailsArea);
        buttonArea = findViewById(R.id.buttonCollectionArea);
        errorArea = findViewById(R.id.error_display_area);

        nameHeader = findViewById(R.id.pofileNameHeader);

        errorText = findViewById(R.id.accountDetailsErrorText);
        processingText = findViewById(R.id.checkoutProcessingText);
        editButton = findViewById(R.id.editButton);
        saveButton = findViewById(R.id.saveButton);
        discardButton = findViewById(R.id.discardButton);
        emailEditText = findViewById(R.id.emailEditText);
        firstNameEditText = findViewById(R.id.firstNameEditText);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        msisdnEditText = findViewById(R.id.msisdnEditText);
        dialCodeEditText = findViewById(R.id.mobile_number_edit_text_dial_code);
        birthdayEditText = findViewById(R.id.birthdayEditText);
        mobileDisableText = findViewById(R.id.mobile_number_disable_text);
        mobileDisableText.setVisibility(View.GONE);

        // Runs after every findViewById above, since it changes view visibility at once. The date
        // listener set up below is ready long before any callback, which arrives on the main
        // thread after onCreate returns.
        loadUserDetails();

        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // The month passed in is zero-based, matching Calendar.MONTH, so it is stored as
                // is. Saving the pick here also makes it the start date the next time the picker
                // opens.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                birthdayEditText.setText(createDateFormat("MM/dd/yyyy").format(calendar.getTime()));
            }
        };

        // The picker opens only when the field is clickable, which enableFields allows only while
        // no birthday is stored.
        birthdayEditText.setOnClickListener(view -> showDatePicker(dateListener, view));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes every pending request, so no load or save callback runs against this
        // destroyed activity.
        disposables.clear();
    }

    /**
     * Restores all four fields from sessionAccount and locks them again. This is reached only
     * after onEditClicked, which is the only place that shows Discard and returns early when
     * sessionAccount is null.
     */
    public void onDiscardClicked(View view){
        discardButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        errorArea.setVisibility(View.GONE);

        firstNameEditText.setText(sessionAccount.getFirstName());
        if(sessionAccount.getLastName() == null || sessionAccount.getLastName().isEmpty())
            lastNameEditText.setText("");
        else
            lastNameEditText.setText(sessionAccount.getLastName());
        if(sessionAccount.getBirthday() == null || sessionAccount.getBirthday().isEmpty()){
            birthdayEditText.setText("");
        }
        else{
            String formattedDateOfBirth = convertDate(sessionAccount.getBirthday(), "yyyy-MM-dd", "MM/dd/yyyy");
            birthdayEditText.setText(formattedDateOfBirth);
        }
        msisdnEditText.setText(stripDialCode(sessionAccount.getMsisdn()));
        disableFields();
        applyViewColor(getResources().getColor(R.color.default_text_color));
    }

    /**
     * Does nothing until a load has filled sessionAccount, because enableFields and applyEditColor
     * both read it.
     */
    public void onEditClicked(View view){
        if(sessionAccount == null)
            return;
        editButton.setVisibility(View.GONE);
        discardButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        enableFields();
        applyEditColor(getResources().getColor(R.color.black));
    }

    public void onSaveClicked(View view){
        String firstName = firstNameEditText.getText().toString();
        String lastName = lastNameEditText.getText().toString();
        String msisdn = msisdnEditText.getText().toString();
        // The shown "04/25/1990" becomes "1990-04-25". An empty or unparseable field yields "",
        // which skips the date check below and is sent as an empty birthday.
        String birthday = convertDate(birthdayEditText.getText().toString().trim(), "MM/dd/yyyy", "yyyy-MM-dd");
        // Checks run in order: a missing first name or mobile number is reported first, then a
        // birthday that DateValidator rejects. Only when both pass is the patch sent. The last
        // name may be empty.
        if(firstName == null || firstName.isEmpty() || msisdn == null || msisdn.isEmpty()){
            errorArea.setVisibility(View.VISIBLE);
            errorText.setText(R.string.first_name_msisdn_not_empty_warning_txt);
        }
        else if(!birthday.isEmpty() && !DateValidator.isValid(birthday)){
            errorArea.setVisibility(View.VISIBLE);
            errorText.setText(R.string.birthday_invalid);
        }
        else {
            saveAccount(firstName, lastName, msisdn, birthday);
        }
    }
}
