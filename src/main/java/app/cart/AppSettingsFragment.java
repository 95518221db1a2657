/*
 * Builds the settings screen and routes each row to a screen, dialog or network call. onCreateView
 * prefers the preferred business info over the normal one when it exists. It then shows or hides
 * sections based on the login token, legal configs, rewards settings, supported languages and
 * social links. Network calls go through the injected AccountRepository, which must be set by the
 * injection in onAttach before onCreate uses it. Each call runs on a background scheduler,
 * delivers its result on the main thread, and adds its Disposable to one CompositeDisposable that
 * onDetach disposes. The session account from the user-details call gates the email dialog, whose
 * check box and save button sit in fields shared with the save callback.
 */
package app.cart;

import app.fragment.BaseCheckoutFragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.annimon.stream.Stream;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.JalrivikApp;
import io.jalrivik.basic.activity.AddressBookActivity;
import io.jalrivik.basic.activity.settings.AccountDetailsActivity;
import io.jalrivik.basic.activity.settings.ChangePasswordActivity;
import io.jalrivik.basic.activity.settings.CofRemovalActivity;
import io.jalrivik.basic.activity.settings.DeleteAccountActivity;
import io.jalrivik.basic.rest.domain.ConsumerUserEntry;
import io.jalrivik.basic.rest.domain.LegalConfig;
import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.rest.domain.SocialMediaLink;
import io.jalrivik.basic.rest.response.CofManagementLinkResponse;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.AppPreferences;
import app.util.RefundPolicyDialog;
import app.util.TermsDialogHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import app.scheduling.SchedulerProvider;

import app.di.SettingsInjector;

import app.service.AccountRepository;

import app.errors.AppException;

import app.observer.ResponseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class AppSettingsFragment extends BaseCheckoutFragment {

    private static String TAG = "AppSettingsFragment";

    /**
     * Package-private so the member injector in this package can assign it. onCreate calls it
     * straight away, so the injection request in onAttach has to run first.
     */
    AccountRepository apiService;
    /**
     * Subcomponent built in onAttach from the application's component; it is kept only for the
     * injection call made there.
     */
    private SettingsInjector component;

    /**
     * Collects the subscription of every network call in this fragment, so a single dispose in
     * onDetach cancels all in-flight requests together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Stays null until the user-details call in onCreate succeeds; until then the email dialog
     * refuses to open. A successful email save writes the server's consent flag back into it.
     */
    private SessionAccount sessionAccount;

    /**
     * Both fields are reassigned every time a dialog is built, so the save callback always acts on
     * the most recently inflated views.
     */
    CheckBox emailConsentCheckBox;
    Button emailConsentSaveButton;

    /**
     * Starts the card-on-file screen with the full manage URL and its base (scheme, host, port). A
     * malformed URL does not stop the screen from opening: the base falls back to "".
     */
    private void openCofRemoval(String manageUrl) {
        String pgwBaseUrl;
        try {
            pgwBaseUrl = getBaseUrl(manageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            pgwBaseUrl = "";
        }

        Intent cofRemovalIntent = new Intent();
        cofRemovalIntent.setClass(getActivity(), CofRemovalActivity.class);
        cofRemovalIntent.putExtra("COF_REMOVAL_URL", manageUrl);
        cofRemovalIntent.putExtra("PGW_BASE_URL", pgwBaseUrl);
        startActivity(cofRemovalIntent);
    }

    private String getBaseUrl(String url) throws MalformedURLException {
        URL aURL = new URL(url);
        String baseUrl = aURL.getProtocol() + "://" + aURL.getAuthority();
        return baseUrl;
    }

    /**
     * Builds a one-operation JSON Patch array. For true it produces
     * [{"op":"replace","path":"/agreedToEmailPromotions","value":true}], and false gives the same
     * shape with value false.
     */
    private JsonArray buildEmailPromotionPatch(boolean agreedToEmailPromotions) {
        JsonArray patch = new JsonArray();
        JsonObject patchObject = new JsonObject();
        patchObject.addProperty("op", "replace");
        patchObject.addProperty("path", "/agreedToEmailPromotions");
        patchObject.addProperty("value", agreedToEmailPromotions ? true : false);
        patch.add(patchObject);
        return patch;
    }

    private void showCofLinkError(Throwable e) {
        // The cast requires the error to be an AppException; any other Throwable fails here before
        // a dialog is shown.
        AppException appException = (AppException) e;
        String errorCode = appException.getCode();
        String mainMessage;
        String description = null;
        // For code CU-E-1006 the dialog shows two localized strings. For CU-E-1005 it shows the
        // exception's own message with a null secondary text. Every other code goes to the base
        // handler.
        if (errorCode.equals("CU-E-1006")) {
            mainMessage = getActivity().getResources().getString(R.string.card_on_file_not_found_dialog_text);
            description = getActivity().getResources().getString(R.string.card_on_file_not_found_dialog_secondary_text);
        } else if (errorCode.equals("CU-E-1005")) {
            mainMessage = appException.getLocalizedMessage();
        } else {
            super.handleApiError(appException);
            // Returning here makes the base handler the only reporter for unrecognised codes, so
            // no second dialog appears.
            return;
        }
        AppPreferences.showConfirmDialog(
                null,
                mainMessage,
                description,
                getActivity(),
                AppPreferences.DialogStatus.FAILURE,
                getActivity().getResources().getString(R.string.cof_link_retrieval_error_dialog_button_text),
                null,
                null
        );

    }

    /**
     * Existence is all that matters: a successful lookup means installed, and
     * NameNotFoundException means not installed. The GET_ACTIVITIES flag only adds detail to the
     * info that is discarded.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isRefundPolicyLink(LegalConfig legalConfig) {
        // Exact, case-sensitive match on the config name; only presence of such an entry is used
        // by onCreateView.
        return legalConfig.getName().equals("Refund.Policy.Link");
    }

    private static String getLegalConfigValue(LegalConfig legalConfig) {
        return legalConfig.getValue();
    }

    private void onDeleteAccountClick(View deleteAccountArea) {
        Intent deleteAccountIntent = new Intent();
        deleteAccountIntent.setClass(getActivity(), DeleteAccountActivity.class);
        startActivity(deleteAccountIntent);
    }

    private void onAccountDetailsClick(View accountDetailsArea) {
        Intent accountDetailsIntent = new Intent();
        accountDetailsIntent.setClass(getActivity(), AccountDetailsActivity.class);
        startActivity(accountDetailsIntent);
    }

    private void onChangePasswordClick(View view) {
        Intent changePasswordIntent = new Intent();
        changePasswordIntent.setClass(getActivity(), ChangePasswordActivity.class);
        startActivity(changePasswordIntent);
    }

    private static void dismissEmailDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    /**
     * Sends the check box's state at click time. On success both controls are disabled so the same
     * dialog cannot resubmit. On error the dialog stays open and the base handler reports the
     * problem.
     */
    private void saveEmailPromotions(AlertDialog dialog, View view) {
        JsonArray patchObject = buildEmailPromotionPatch(emailConsentCheckBox.isChecked());


        apiService.patchUserEntry(patchObject)
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ConsumerUserEntry>() {
                    @Override
                    public void onSuccess(ConsumerUserEntry consumerUserEntry) {
                        // Only ever sets the box to checked; a false response leaves the box as
                        // the user left it.
                        if (consumerUserEntry.isAgreedToEmailPromotions()) {
                            emailConsentCheckBox.setChecked(true);
                        }
                        emailConsentCheckBox.setEnabled(false);
                        emailConsentSaveButton.setEnabled(false);
                        // Keeps the cached account in step with the server, so the next dialog
                        // opens with the saved state.
                        sessionAccount.setAgreedToEmailPromotions(consumerUserEntry.isAgreedToEmailPromotions());
                        Toast.makeText(getActivity(),getResources().getString(R.string.email_notifications_updated_message),Toast.LENGTH_SHORT ).show();
                        dialog.dismiss();

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "An error occurred while updating user details", e);
                        // Same AppException requirement as showCofLinkError.
                        handleApiError((AppException) e);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registered so onDetach can cancel the request if the fragment goes away
                        // before it completes.
                        disposables.add(disposable);
                    }
                });
    }

    private void showEmailNotificationsDialog(View view) {
        // Silently does nothing while the account has not loaded yet.
        if (sessionAccount == null) {
            return;
        }

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.email_promtions_consent_dialog, null);
        dialog.setView(dialogView);
        final AlertDialog alertDialog = dialog.create();
        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
        emailConsentCheckBox = (CheckBox) dialogView.findViewById(R.id.emailConsentCheckBox);
        emailConsentSaveButton = (Button) dialogView.findViewById(R.id.emailConsentSaveBtn);

        // Only clears the box; when the account has agreed, the box keeps whatever checked state
        // the layout defines.
        if (!sessionAccount.isAgreedToEmailPromotions()) {
            emailConsentCheckBox.setChecked(false);
        }
        closeBtn.setOnClickListener(button -> dismissEmailDialog(alertDialog, button));
        // The listener captures this dialog, so a successful save dismisses the same dialog that
        // was shown.
        emailConsentSaveButton.setOnClickListener((button -> saveEmailPromotions(alertDialog, button)));
        alertDialog.show();
    }

    /**
     * Shows the loading overlay with a payment-method message, then fetches the management link.
     * The overlay is hidden on both outcomes before the card-on-file screen or the error dialog
     * appears.
     */
    private void loadCofManagementLink(FrameLayout loadingContentProgress, TextView loadingText, View paymentMethodsArea) {
        loadingContentProgress.setVisibility(View.VISIBLE);
        loadingText.setText(getContext().getResources().getString(R.string.loading_payment_method_text));
        apiService.getCofManagementLink()
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<CofManagementLinkResponse>() {
                    @Override
                    public void onSuccess(CofManagementLinkResponse cofManagementLinkResponse) {
                        Log.d(TAG, "Cof Removal Url : " + cofManagementLinkResponse.getManageUrl());
                        loadingContentProgress.setVisibility(View.GONE);
                        openCofRemoval(cofManagementLinkResponse.getManageUrl());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "An error occurred while getting cof management link", e);
                        loadingContentProgress.setVisibility(View.GONE);
                        showCofLinkError(e);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    private static void dismissSmsDialog(AlertDialog alertDialog, View view) {
        alertDialog.dismiss();
    }

    private void showSmsNotificationDialog(View view) {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.fivestars_sms_notification_dialog, null);
        dialog.setView(dialogView);
        final AlertDialog alertDialog = dialog.create();
        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.dialogCloseBtn);
        // Points the shared save-button field at the view with that id in this layout; no listener
        // is attached to it here.
        emailConsentSaveButton = (Button) dialogView.findViewById(R.id.emailConsentSaveBtn);

        TextView smsStopText = (TextView) dialogView.findViewById(R.id.smsStopText);
        // Html.fromHtml turns markup in the string resource into styled text.
        smsStopText.setText(Html.fromHtml(getResources().getString(R.string.fivestars_sms_notification_to_opt_out_text)));

        TextView smsStopInstruction = (TextView) dialogView.findViewById(R.id.smsStopInstruction);

        // Bolds and colours the first occurrence of the keyword inside the instruction text.
        highlightText("STOP", getResources().getString(R.string.fivestars_sms_notification_to_sms_stop_text), smsStopInstruction);

        TextView requestHelpText = (TextView) dialogView.findViewById(R.id.requestHelpText);

        requestHelpText.setText(Html.fromHtml(getResources().getString(R.string.fivestars_sms_notification_to_request_help_text)));

        TextView requestHelpInstruction = (TextView) dialogView.findViewById(R.id.requestHelpInstruction);

        highlightText("HELP", getResources().getString(R.string.fivestars_sms_notification_to_request_help_instruction), requestHelpInstruction);

        closeBtn.setOnClickListener(button -> dismissSmsDialog(alertDialog, button));

        alertDialog.show();
    }

    public static Intent buildFacebookIntent(PackageManager pm,String facebookUrl) {
        Uri uri = Uri.parse(facebookUrl);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
               uri = Uri.parse("fb://facewebmodal/f?href=" +  facebookUrl);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static AppSettingsFragment newInstance(){
        AppSettingsFragment fragment = new AppSettingsFragment();
        return fragment;
    }

    /**
     * INVISIBLE hides the row but keeps its space in the layout, unlike GONE. It applies when the
     * merchant's language list is null or empty.
     */
    private void hideLanguageSettingsIfUnsupported(LinearLayout languageSettingsLayout) {
        List<String> supportedLanguagesOfMerchant = BusinessHelper.getSupportedLanguagesOfMerchant(getContext());
        if(supportedLanguagesOfMerchant==null || supportedLanguagesOfMerchant.isEmpty())
            languageSettingsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * When the app is installed, an ActivityNotFoundException from the app intent is swallowed, so
     * the click then does nothing. Otherwise the URL opens through a generic view intent.
     */
    private void openFacebookPage(String url){

        PackageManager packageManager = getContext().getPackageManager();

        boolean isInstalled = isPackageInstalled("com.facebook.katana", getContext());

        if (isInstalled) {
            Log.d(TAG, "User Have Facebook app Installed");
            try {
                startActivity(buildFacebookIntent(packageManager, url));
            } catch (ActivityNotFoundException exc) {
            }
        } else {
            //If Facebook app is not installed, open mobile website
            Intent startFacebookBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(startFacebookBrowser);
        }
    }

    /**
     * Both the send and close buttons only dismiss the dialog. The view is set on the already
     * created dialog before show.
     */
    private void showReportIssueDialog(){

        final AlertDialog.Builder alertBuilderSelect = new AlertDialog.Builder(getContext());
        LayoutInflater LayoutInflaterAndroid = getActivity().getLayoutInflater();

        View dialogView = LayoutInflaterAndroid.inflate(R.layout.app_settings_report_issue_dialog_box, null);
        Button send =  (Button)dialogView.findViewById(R.id.sendIssueReport);
        ImageView close =  (ImageView)dialogView.findViewById(R.id.customTimeDialogClose);
        final AlertDialog alertDialog = alertBuilderSelect.create();
        alertDialog.setView(dialogView);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Uses add rather than replace, so fragments already in the container stay there. The tag lets
     * the fragment be found by name later.
     */
    public void showChangeLanguageFragment(View view) {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(R.id.languageSettingsContainer, new ChangeLanguageFragment(),
                "ChangeLanguageFragment"
        ).commit();
    }

    /**
     * Styles only the first occurrence of the word; if it is absent, the text is set unstyled. For
     * "STOP" in "Reply STOP to cancel", start is 6 and end is 10. EXCLUSIVE_EXCLUSIVE keeps text
     * inserted at either edge unstyled.
     */
    public void highlightText(String word,String fullText,TextView textView) {
        SpannableString spannableString = new SpannableString(fullText);
        if (fullText.contains(word)) {
            int start = fullText.indexOf(word);
            int end = start + word.length();
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme_main_color));
            spannableString.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context must be a JalrivikApp; a fresh subcomponent is built on every
        // attach.
        component = ((JalrivikApp) context.getApplicationContext()).appComponent.profileInjector().build();
        // Runs before onCreate, which is what makes apiService usable there.
        component.injectPreference(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned entry itself is not used. On success the saved account is reloaded from
        // AppPreferences. On failure it is only logged, so sessionAccount stays null and the email
        // dialog stays inert.
        apiService.getUserDetails()
                .subscribeOn(SchedulerProvider.getThirdScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<ConsumerUserEntry>() {
                    @Override
                    public void onSuccess(ConsumerUserEntry consumerUserEntry) {
                        sessionAccount = AppPreferences.getUserAccountDetails(getContext());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "An error occured while getting user details", e);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_settings_layout, container, false);

        BusinessInfo normalBiz = BusinessHelper.getBusinessInfo(getContext());
        BusinessInfo franchiseBiz = BusinessHelper.getPreferredBusinessInfo(getContext());

        // The preferred business info wins whenever it is non-null; for example, with both
        // present, the legal configs below come from the preferred one. The normal one is still
        // used for social links.
        BusinessInfo businessInfo = franchiseBiz == null ? normalBiz : franchiseBiz;

        TextView appVersionNumber = (TextView) view.findViewById(R.id.appVersionNumber);

        String userToken = AppPreferences.getUserToken(getActivity());

        LinearLayout faceBookLayout = (LinearLayout) view.findViewById(R.id.settingsLikeUsFaceBook);
        LinearLayout accountSettingsLayout = (LinearLayout) view.findViewById(R.id.accountSettingsLayout);
        RelativeLayout accountDetailsArea = (RelativeLayout) view.findViewById(R.id.account_details_area);
        RelativeLayout changePasswordArea = (RelativeLayout) view.findViewById(R.id.change_password_area);
        RelativeLayout emailNotificationsArea = (RelativeLayout) view.findViewById(R.id.email_notifications_area);
        RelativeLayout paymentMethodsArea = (RelativeLayout) view.findViewById(R.id.payment_methods_area);
        RelativeLayout smsNotificationsArea = (RelativeLayout) view.findViewById(R.id.sms_notifications_area);
        LinearLayout smsNotificationDivider = (LinearLayout) view.findViewById(R.id.sms_notification_divider);
        RelativeLayout deleteAccountArea = (RelativeLayout) view.findViewById(R.id.delete_account_area);
        FrameLayout loadingContentProgress = (FrameLayout) view.findViewById(R.id.loading_content_progress);
        TextView loadingText = (TextView) view.findViewById(R.id.loadingText);


        LinearLayout reportIssue = (LinearLayout)view.findViewById(R.id.settingReportIssue);
        LinearLayout likeUsFaceBookHeader = (LinearLayout) view.findViewById(R.id.likeFacebookHeader);
        LinearLayout manageDeliveryAddress = (LinearLayout) view.findViewById(R.id.manageDeliveryAddress);
        LinearLayout termConditionsView = (LinearLayout) view.findViewById(R.id.termConditionsView);
        LinearLayout refundView = (LinearLayout) view.findViewById(R.id.refundView);
        LinearLayout changeLanguageLayout = (LinearLayout) view.findViewById(R.id.changeLanguageLayout);
        final LinearLayout languageSettingsLayout = (LinearLayout) view.findViewById(R.id.languageSettingsLayout);

        hideLanguageSettingsIfUnsupported(languageSettingsLayout);

        final FrameLayout languageSettingsContainer = (FrameLayout) view.findViewById(R.id.languageSettingsContainer);

        TextView currentLanguageTextView = (TextView) view.findViewById(R.id.selectedLanguage);
        currentLanguageTextView.setText(AppPreferences.getLanguageName(getContext()));

        // With no token, or an empty one, the account section is hidden entirely.
        if (userToken==null||userToken.equals("")){
            accountSettingsLayout.setVisibility(View.GONE);
        }

        // The refund row is made visible only when at least one legal config is named
        // Refund.Policy.Link. A null or empty list, or no match, leaves the row at its layout
        // default.
        if (businessInfo.getLegalConfigs() == null || businessInfo.getLegalConfigs().isEmpty())
        {

        } else if (Stream.of(businessInfo.getLegalConfigs())
                .filter(AppSettingsFragment::isRefundPolicyLink)
                .map(AppSettingsFragment::getLegalConfigValue)
                .findFirst().isPresent()) {
            refundView.setVisibility(View.VISIBLE);
        }

        accountDetailsArea.setOnClickListener(button -> onAccountDetailsClick(button));
        changePasswordArea.setOnClickListener(button-> onChangePasswordClick(button));
        emailNotificationsArea.setOnClickListener(button -> showEmailNotificationsDialog(button));
        // The loading views are captured here so the click can show and hide the overlay that
        // belongs to this view.
        paymentMethodsArea.setOnClickListener(button -> loadCofManagementLink(loadingContentProgress,loadingText, button));

        // The SMS row, its divider and its click handler appear only when rewards are enabled and
        // the provider name is present, non-empty and equal to a fixed name, ignoring case.
        if (BusinessHelper.isRewardsEnabledBusiness(getContext()) &&
                BusinessHelper.getRewardsProviderName(getContext()).isPresent() &&
                !BusinessHelper.getRewardsProviderName(getContext()).isEmpty() &&
                BusinessHelper.getRewardsProviderName(getContext()).get().equalsIgnoreCase("fivestars")
                ) {
            smsNotificationDivider.setVisibility(View.VISIBLE);
            smsNotificationsArea.setVisibility(View.VISIBLE);
            smsNotificationsArea.setOnClickListener(button -> showSmsNotificationDialog(button));
        }
        deleteAccountArea.setOnClickListener(button -> onDeleteAccountClick(button));

        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String versionName = pInfo.versionName;
            // Shows the localized label, a space and the package's versionName.
            appVersionNumber.setText(getContext().getResources().getString(R.string.app_settings_screen_version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Social media links come from the main business info, not the preferred one
        if (normalBiz.getSocialMediaLinks() != null && normalBiz.getSocialMediaLinks().size() > 0) {
            faceBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-checks the list at click time and hides the row if it has become empty.
                    if (normalBiz.getSocialMediaLinks() != null && normalBiz.getSocialMediaLinks().size() > 0) {
                        String faceBookLink = null;
                        for (SocialMediaLink socialMediaLink : normalBiz.getSocialMediaLinks()) {
                            // The loop does not stop at the first match, so the last FACEBOOK
                            // entry wins. Without any match, the click does nothing.
                            if (socialMediaLink.getId().equals("FACEBOOK")) {
                                faceBookLink = socialMediaLink.getLink();
                            }
                        }
                        if (faceBookLink != null) {
                            openFacebookPage(faceBookLink);
                        }
                    } else {
                        faceBookLayout.setVisibility(View.GONE);
                    }

                }
            });
        } else {
            faceBookLayout.setVisibility(View.GONE);
            likeUsFaceBookHeader.setVisibility(View.GONE);
        }



        manageDeliveryAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddressBookActivity.class);
                startActivity(intent);
            }
        });

        termConditionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TermsDialogHelper.showTermsDialog(getActivity());
            }
        });

        refundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RefundPolicyDialog.show(getActivity());
            }
        });

        reportIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportIssueDialog();
            }
        });

        changeLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChangeLanguageFragment(view);
                // The container becomes visible only after the language fragment has been added to
                // it.
                languageSettingsContainer.setVisibility(View.VISIBLE);
            }
        });

        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels every outstanding request, so no callback runs after the fragment has lost its
        // activity.
        disposables.dispose();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "On Resume Called");
        // Reset on every resume, because other screens may have changed the activity title.
        getActivity().setTitle(R.string.drawer_item_settings);

    }

}
