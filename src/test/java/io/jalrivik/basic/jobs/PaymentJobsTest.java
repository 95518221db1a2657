/*
 * Drives the app's payment flows end to end under AppRunner, with one test for each gateway path
 * or recovery path. Each test creates a Shopper and reaches a gateway screen, or a gateway's
 * return intent, through the Pay helpers. It then acts on the WebView, dialogs and buttons through
 * Host, and checks the Purchase record and the request log that Host.backend() keeps. All tests
 * share two switches on Host.backend().payments: billingPays decides whether a result call reports
 * the order paid, and resultsUnreachable makes result calls fail. A test sets them before the step
 * that triggers the result call, and billingBackToUnpaid resets both after every test. Payments
 * kept for retry live in AppPreferences and are read back through getRetryPayments.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import backend.Payments;
import backend.Purchases;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.AprivaPaymentWebViewActivity;
import io.jalrivik.basic.activity.CasPaymentCompleteActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.InCompletePaymentsActivity;
import io.jalrivik.basic.activity.IpgPaymentCompleteActivity;
import io.jalrivik.basic.activity.JalrivikPgwPaymentCompleteActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.NMIPaymentCompleteActivity;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;
import io.jalrivik.basic.activity.WorldPayPaymentWebViewActivity;
import io.jalrivik.basic.activity.settings.CofRemovalActivity;

import app.util.AppPreferences;
import app.util.PaymentRetryItem;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * Paying for an order. Each runs through the app from its start (or from the intent
 * that the gateway's return or the settings page sends), against the stand-in, whose billing
 * answers not paid unless a test says otherwise.
 */
@RunWith(AppRunner.class)
@Config(shadows = {PostingWebViewShadow.class, PayPalServiceShadow.class})
public class PaymentJobsTest {

    // Text of R.id.errorMessage in the payment-failed dialog; most gateway tests compare against
    // it, so a change to the app's wording breaks all of them together.
    private static final String PAYMENT_FAILED = "The payment failed. Please try again.";

    // JUnit runs this after each test whether it passed or failed. Without it, a test that
    // switched billing to paid or results to unreachable would leak into the next test, which
    // would then see a paid order or a network dialog.
    @After
    public void billingBackToUnpaid() {
        Host.backend().payments.billingPays = false;
        Host.backend().payments.resultsUnreachable = false;
    }

    /** PayCorp's page, the redirect to the complete URL, the unpaid result, the failure dialog. */
    @Test
    public void payCorpEndsOnThePaymentFailedDialogAndTheOrderStaysUnpaid() {
        Shopper shopper = new Shopper();
        // Pay.gatewayScreen is given the shopper, the gateway choice and the activity class it
        // expects to land on, and returns that activity as that type.
        PayCorpPaymentCompleteActivity screen = Pay.gatewayScreen(shopper, Pay.PAYCORP, PayCorpPaymentCompleteActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        WebView web = Pay.webView(screen, R.id.webview);
        String page = Pay.page(web);
        // The page must show the order number and the total to two decimals; for example, order
        // 1042 with a total of 12.5 must read "Order 1042: 12.50".
        assertTrue(page, page.contains("Order " + purchase.orderNumber + ": " + String.format("%.2f", purchase.total())));

        // A page of the gateway's own (3-D Secure, say) stays in the web view.
        assertFalse(Pay.redirect(web, Host.backend().url() + "/gateway/secure-code"));
        // The return URL is read from the page itself, so the test follows the complete URL the
        // backend handed the gateway instead of building one.
        String back = Pay.returnUrl(page);
        assertTrue(Pay.redirect(web, back));
        // The complete URL is scoped by the business HK-HARBOURFRONT and the transaction id and
        // carries a query; startsWith leaves the query values free.
        assertTrue(back, back.startsWith(Host.backend().url() + "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId + "/payments/paycorp/complete?"));

        // With billingPays false, the complete call answers not paid. The wait looks for a dialog
        // holding payCorpRetryButton, which tells this dialog apart from the network dialog with
        // paymentRetryButton.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertEquals(PAYMENT_FAILED, Host.text(R.id.errorMessage));
        // Tapping payCorpRetryButton here closes the gateway screen, as isFinishing shows, rather
        // than loading the page again.
        Host.click(R.id.payCorpRetryButton);
        assertTrue(screen.isFinishing());
        assertFalse(purchase.paid);
        // The backend keeps a list of payment records for each transaction; the first entry holds
        // the state the complete call wrote.
        assertEquals("NOT_PAID", Host.backend().payments.of(purchase.transactionId).get(0).state);
        // The path pattern begins with .* so it matches whatever business prefix comes before the
        // purchases segment.
        assertNotNull(Host.backend().lastCall("GET", ".*/purchases/" + purchase.transactionId + "/payments/paycorp/complete"));
    }

    /**
     * The network: with the result out of reach the app asks once more by itself, then
     * offers a retry; a retry that fails again keeps the payment for later; cancel goes home.
     */
    @Test
    public void payCorpRetriesOnceByItselfThenOffersARetryAndKeepsThePayment() {
        Shopper shopper = new Shopper();
        PayCorpPaymentCompleteActivity screen = Pay.gatewayScreen(shopper, Pay.PAYCORP, PayCorpPaymentCompleteActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        WebView web = Pay.webView(screen, R.id.webview);
        // Set after the page has loaded but before the redirect, so only the result call fails,
        // not the page setup.
        Host.backend().payments.resultsUnreachable = true;
        Pay.redirect(web, Pay.returnUrl(Pay.page(web)));

        // paymentRetryButton being shown marks the network dialog rather than the payment-failed
        // one.
        Host.waitFor(() -> Host.dialog() != null && Host.find(R.id.paymentRetryButton).isShown(), "the network dialog");
        // Nothing is stored yet: the app's own second attempt does not put the payment into the
        // retry store.
        assertTrue(AppPreferences.getRetryPayments(screen).isEmpty());
        Host.click(R.id.paymentRetryButton);
        // The manual retry fails as well, because resultsUnreachable is still true, and that
        // failure is what stores the payment.
        Host.waitFor(() -> !AppPreferences.getRetryPayments(screen).isEmpty(), "the payment kept for a retry");
        // Cancelling leaves the stored payment in place; the app moves on to MainActivity, which
        // follow expects.
        Host.click(R.id.cancelRetry);
        Host.follow(MainActivity.class);
        assertFalse(purchase.paid);
    }

    /** Paid (test billing): the order's details, then the success screen with its number. */
    @Test
    public void paidPayCorpLoadsTheOrderThenShowsTheSuccessScreen() {
        Shopper shopper = new Shopper();
        PayCorpPaymentCompleteActivity screen = Pay.gatewayScreen(shopper, Pay.PAYCORP, PayCorpPaymentCompleteActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // Set before payOnPage so that the result call triggered by the page's return reports the
        // order as paid.
        Host.backend().payments.billingPays = true;
        Pay.payOnPage(Pay.webView(screen, R.id.webview));

        CheckoutSuccessActivity success = Host.follow(CheckoutSuccessActivity.class);
        // The success screen shows the order number after a hash, such as "#1042", once it has
        // loaded the order with the GET checked below.
        Host.waitForText("#" + purchase.orderNumber);
        assertTrue(purchase.paid);
        // The payment method recorded on the purchase for this gateway is PAY_WITH_PAY_CORP.
        assertEquals("PAY_WITH_PAY_CORP", purchase.paymentMethod());
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId));
        assertNotNull(success);
    }

    /** Leaving the page asks first; confirming goes back to the main screen, the order unpaid. */
    @Test
    public void leavingThePayCorpPageAsksAndThenReturnsToTheMainScreen() {
        Shopper shopper = new Shopper();
        PayCorpPaymentCompleteActivity screen = Pay.gatewayScreen(shopper, Pay.PAYCORP, PayCorpPaymentCompleteActivity.class);
        // The first back press opens a confirmation; cancelPayCorpPaymentCancelFlow dismisses it
        // and the screen stays open, so isFinishing is false.
        screen.onBackPressed();
        Host.idle();
        Host.click(R.id.cancelPayCorpPaymentCancelFlow);
        assertFalse(screen.isFinishing());
        // A second back press reopens the confirmation, and payCorpPaymentCancelVerification
        // confirms the leave.
        screen.onBackPressed();
        Host.idle();
        Host.click(R.id.payCorpPaymentCancelVerification);
        Host.follow(MainActivity.class);
        assertTrue(screen.isFinishing());
        assertFalse(Pay.purchaseOf(shopper).paid);
        // No complete call was made, because the shopper left before the page returned.
        assertNull(Host.backend().lastCall("GET", ".*/purchases/" + Pay.purchaseOf(shopper).transactionId + "/payments/paycorp/complete"));
    }

    /** The PGW page returns to the URL the app gave at init; unpaid, the failure dialog. */
    @Test
    public void jalrivikPgwReturnsToTheRedirectGivenAtInitAndEndsUnpaid() {
        Shopper shopper = new Shopper();
        JalrivikPgwPaymentCompleteActivity screen = Pay.gatewayScreen(shopper, Pay.JALRIVIK_PGW, JalrivikPgwPaymentCompleteActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // The init body is captured first so that the redirect the app sent can be compared with
        // the URL the page later returns to.
        String sent = Host.backend().lastCall("POST", ".*/payments/acme-pgw/init").body;
        String back = Pay.payOnPage(Pay.webView(screen, R.id.webview));
        String complete = Host.backend().url() + "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId + "/payments/jalrivik-pgw/complete";
        // The app sends the redirect as a JSON string field, so this exact quoted pair must appear
        // in the body.
        assertTrue(sent, sent.contains("\"redirectUrl\":\"" + complete + "\""));
        // payOnPage returns the URL the page went to, which must begin with the same complete URL
        // the app sent at init.
        assertTrue(back, back.startsWith(complete));

        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertEquals(PAYMENT_FAILED, Host.text(R.id.errorMessage));
        Host.click(R.id.payCorpRetryButton);
        assertTrue(screen.isFinishing());
        assertFalse(purchase.paid);
        assertNotNull(Host.backend().lastCall("GET", ".*/purchases/" + purchase.transactionId + "/payments/jalrivik-pgw/complete"));
    }

    /** Apriva from the saved-card step (no cards): init, the page's result block through the bridge, unpaid. */
    @Test
    public void aprivaPageHandsItsResultToTheBridgeAndTheCompleteCallAnswersUnpaid() throws Exception {
        Shopper shopper = new Shopper();
        AprivaPaymentWebViewActivity screen = Pay.gatewayScreen(shopper, Pay.APRIVA, AprivaPaymentWebViewActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // The card-on-file lookup runs first; with no saved cards, the flow goes on to the gateway
        // page.
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-HARBOURFRONT/payments/card-on-file"));

        // aprivaBridge returns a reference handed through the page's bridge; the later complete
        // call must carry it.
        String reference = Pay.aprivaBridge(Pay.webView(screen, R.id.webview));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertEquals(PAYMENT_FAILED, Host.text(R.id.errorMessage));
        // query holds the logged call's query parameters; reqid must equal the reference passed
        // through the bridge.
        assertEquals(reference, Host.backend().lastCall("GET", ".*/payments/apriva/complete").query.get("reqid"));
        Host.click(R.id.payCorpRetryButton);
        assertTrue(screen.isFinishing());
        assertFalse(purchase.paid);
    }

    /** WorldPay (CreditCall) from the saved-card step: init, the page, validate, unpaid. */
    @Test
    public void worldPayPageReturnsToValidateWhichAnswersUnpaid() {
        Shopper shopper = new Shopper();
        WorldPayPaymentWebViewActivity screen = Pay.gatewayScreen(shopper, Pay.CREDIT_CALL, WorldPayPaymentWebViewActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // The creditcall init is posted with an empty JSON object as its body.
        assertEquals("{}", Host.backend().lastCall("POST", ".*/payments/creditcall/init").body);

        String back = Pay.payOnPage(Pay.webView(screen, R.id.webview));
        // The page's return goes to a validate path under business J6069EX9Y1521; the app's own
        // validate GET checked at the end uses HK-HARBOURFRONT.
        assertTrue(back, back.contains("/business/J6069EX9Y1521/purchases/" + purchase.transactionId + "/payments/creditcall/validate"));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertEquals(PAYMENT_FAILED, Host.text(R.id.errorMessage));
        Host.click(R.id.payCorpRetryButton);
        assertTrue(screen.isFinishing());
        assertFalse(purchase.paid);
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId + "/payments/creditcall/validate"));
    }

    /** From the retry screen: a stored WorldPay payment is validated again, unpaid, and forgotten. */
    @Test
    public void aStoredWorldPayPaymentIsValidatedAgainFromTheRetryScreen() {
        Shopper shopper = new Shopper();
        WorldPayPaymentWebViewActivity screen = Pay.gatewayScreen(shopper, Pay.CREDIT_CALL, WorldPayPaymentWebViewActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // The first validate must fail so that the payment is stored. The switch is turned off
        // again before the retry, so the retry reaches the backend and gets the not-paid answer.
        Host.backend().payments.resultsUnreachable = true;
        Pay.payOnPage(Pay.webView(screen, R.id.webview));
        Host.waitFor(() -> !AppPreferences.getRetryPayments(screen).isEmpty(), "the retry to be stored");
        Host.backend().payments.resultsUnreachable = false;
        Host.click(R.id.cancelRetry);
        Host.follow(MainActivity.class);

        // The helper returns the retry screen, which lists the stored payment by transaction id.
        InCompletePaymentsActivity retry = Pay.openProductsAndFollowTheBanner();
        assertEquals(purchase.transactionId, Host.text(R.id.transactionId));
        Host.click(Shopper.tappable("Retry payment"));
        // The retried validate answers not paid, so the same payment-failed dialog appears as on
        // the gateway screen.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertEquals("NOT_PAID", Host.backend().payments.of(purchase.transactionId).get(0).state);
        Host.click(R.id.payCorpRetryButton);
        assertTrue(retry.isFinishing());
        // Closing the failure dialog also removes the stored entry, so a not-paid answer clears
        // the retry store rather than keeping the payment.
        assertTrue(AppPreferences.getRetryPayments(retry).isEmpty());
    }

    /**
     * NMI chosen at checkout places the order (pay now) and the app shows the failed
     * payment; NMI's return opens its screen; the complete URL answers unpaid; OK removes the order.
     */
    @Test
    public void nmiReturnAnswersUnpaidAndTheFailureDialogRemovesTheOrder() {
        Shopper shopper = new Shopper();
        // Pay.unpaidOrder places the order with the NMI choice and leaves a failure message on
        // screen, which is why the message can be read at once.
        Purchases.Purchase purchase = Pay.unpaidOrder(shopper, Pay.NMI);
        assertEquals(PAYMENT_FAILED, Host.text(R.id.commonDialogMessegeText));
        Host.click(R.id.dialogBoxDoneBtn);
        // The NMI choice is recorded on the purchase as PAY_NOW.
        assertEquals("PAY_NOW", purchase.paymentMethod());
        assertFalse(purchase.paid);
        // The gateway's return is played by launching NMIPaymentCompleteActivity with an intent
        // from gatewayReturn, given the extra that names the window URL and the "nmi" path
        // segment.
        NMIPaymentCompleteActivity screen = Host.launch(Pay.gatewayReturn(NMIPaymentCompleteActivity.class, "NMI_PAYMENT_WINDOW_URL", "nmi", purchase));

        String back = Pay.payOnPage(Pay.webView(screen, R.id.webview));
        assertTrue(back, back.startsWith(Host.backend().url() + "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId + "/payments/nmi/complete"));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertFalse(purchase.paid);
        Host.click(R.id.payCorpRetryButton);
        // OK on this dialog deletes the order; the wait ends when the backend no longer holds a
        // purchase under this transaction id.
        Host.waitFor(() -> Host.backend().purchases.purchase(purchase.transactionId) == null, "the order to be removed");
        assertTrue(screen.isFinishing());
    }

    /**
     * The Tap row, labelled as a card payment, places the order unpaid; Tap's results page,
     * validate; a lost answer is stored for retry; the retry screen's cancel forgets it.
     */
    @Test
    public void tapValidateLosesItsAnswerTheRetryIsStoredAndCancelForgetsIt() {
        Shopper shopper = new Shopper();
        Pay.toPaymentChoice(shopper);
        // Rows are read by position through Pay.TAP and Pay.NMI, so these indexes must match the
        // order the list shows.
        android.widget.ListView rows = Pay.rows(R.id.paymentTypes);
        assertEquals("Pay with card", ((android.widget.TextView) rows.getChildAt(Pay.TAP).findViewById(R.id.paymentName)).getText().toString());
        assertEquals("Pay now", ((android.widget.TextView) rows.getChildAt(Pay.NMI).findViewById(R.id.paymentName)).getText().toString());
        Pay.choose(Pay.TAP);
        // Choosing the row places the order unpaid and shows a message closed by dialogBoxDoneBtn,
        // the same dialog shape unpaidOrder leaves.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.dialogBoxDoneBtn) != null, "the payment-failed message");
        Host.click(R.id.dialogBoxDoneBtn);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // The Tap return reuses CasPaymentCompleteActivity and the CAS window URL extra, with
        // "tap" as the path segment.
        CasPaymentCompleteActivity screen = Host.launch(Pay.gatewayReturn(CasPaymentCompleteActivity.class, "CAS_PAYMENT_WINDOW_URL", "tap", purchase));
        // Set after launch but before the page returns, so only the validate call loses its
        // answer.
        Host.backend().payments.resultsUnreachable = true;

        String back = Pay.payOnPage(Pay.webView(screen, R.id.webview));
        assertTrue(back, back.startsWith(Host.backend().url() + "/business/J6069EX9Y1521/tap/web-payments/results?refId="));
        // The reference is everything after "refId="; for example, ".../results?refId=r9" gives
        // "r9", and the stored URL must carry the same value.
        String reference = back.substring(back.indexOf("refId=") + "refId=".length());
        Host.waitFor(() -> Host.dialog() != null && Host.find(R.id.paymentRetryButton).isShown(), "the network dialog");
        Host.click(R.id.paymentRetryButton);
        Host.waitFor(() -> !AppPreferences.getRetryPayments(screen).isEmpty(), "the retry to be stored");
        PaymentRetryItem stored = AppPreferences.getRetryPayments(screen).get(0);
        // The retry key is the gateway tag followed by the transaction id with no separator; for
        // example, "CAS" and "T7" give "CAST7".
        assertEquals("CAS" + purchase.transactionId, stored.getPaymentType());
        // What is stored is the app's validate URL under HK-HARBOURFRONT with the reference
        // appended, not the results URL the page returned to.
        assertEquals(Host.backend().url() + "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId + "/payments/tap/validate?refId=" + reference, stored.getUrl());
        Host.click(R.id.cancelRetry);
        Host.follow(MainActivity.class);

        InCompletePaymentsActivity retry = Pay.openProductsAndFollowTheBanner();
        assertEquals(purchase.transactionId, Host.text(R.id.transactionId));
        // Cancel payment asks for confirmation; confirmButton confirms it, the app returns to
        // MainActivity and the stored entry is removed.
        Host.click(Shopper.tappable("Cancel payment"));
        Host.click(R.id.confirmButton);
        Host.follow(MainActivity.class);
        assertTrue(AppPreferences.getRetryPayments(retry).isEmpty());
        assertFalse(purchase.paid);
    }

    /** IPG chosen at checkout leaves the order unpaid; its page returns to the complete path; the result answers unpaid. */
    @Test
    public void ipgCompleteAnswersUnpaidAndTheFailureDialogCloses() {
        Shopper shopper = new Shopper();
        Purchases.Purchase purchase = Pay.unpaidOrder(shopper, Pay.IPG);
        // Closes the failure message that unpaidOrder leaves on screen before the return is
        // launched.
        Host.click(R.id.dialogBoxDoneBtn);
        // The IPG return uses the CAS window URL extra with "dtp" as its path segment.
        IpgPaymentCompleteActivity screen = Host.launch(Pay.gatewayReturn(IpgPaymentCompleteActivity.class, "CAS_PAYMENT_WINDOW_URL", "dtp", purchase));

        Pay.payOnPage(Pay.webView(screen, R.id.webview));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertEquals(PAYMENT_FAILED, Host.text(R.id.errorMessage));
        Host.click(R.id.payCorpRetryButton);
        assertTrue(screen.isFinishing());
        assertFalse(purchase.paid);
        // The logged complete call for this gateway sits under business J6069EX9Y1521.
        assertNotNull(Host.backend().lastCall("GET", "/business/J6069EX9Y1521/purchases/" + purchase.transactionId + "/payments/dtp/complete"));
    }

    /** The PayPal button hands PayPal the order's amount and currency; its result comes back cancelled. */
    @Test
    public void payPalGetsTheOrdersAmountAndACancelledResultRecordsNothing() throws Exception {
        Shopper shopper = new Shopper();
        CheckoutActivity checkout = Pay.toPaymentChoice(shopper);
        Host.click(R.id.payWithPaypalBtn);
        // nextStarted hands back the intent the button started, so the test can read its extras
        // and later deliver a result for it.
        Intent paypal = Host.nextStarted();
        assertEquals(PaymentActivity.class.getName(), paypal.getComponent().getClassName());
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // The PayPalPayment extra is turned into JSON to read the amount and currency it carries.
        JSONObject payment = ((PayPalPayment) paypal.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).toJSONObject();
        // The amount is compared as a double within 0.001 of the purchase total.
        assertEquals(purchase.total(), payment.getDouble("amount"), 0.001);
        assertEquals("USD", payment.getString("currency_code"));

        // receiveResult delivers a cancelled result with no data to checkout, as if
        // PaymentActivity had returned; idle lets the app finish handling it.
        shadowOf(checkout).receiveResult(paypal, Activity.RESULT_CANCELED, null);
        Host.idle();
        // A cancelled result must not reach the record endpoint.
        assertNull(Host.backend().lastCall("POST", ".*/purchases/" + purchase.transactionId + "/payments/paypal/record"));
        assertFalse(purchase.paid);
    }

    /** A confirmed PayPal result (the SDK's, made by the test) is recorded; PayPal's not-paid code is shown. */
    @Test
    public void aConfirmedPayPalResultIsRecordedAndItsNotPaidCodeShown() throws Exception {
        Shopper shopper = new Shopper();
        CheckoutActivity checkout = Pay.toPaymentChoice(shopper);
        Host.click(R.id.payWithPaypalBtn);
        Intent paypal = Host.nextStarted();
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);

        // Pay.payPalConfirmation builds the result data for this request carrying the payment id
        // PAY-5X2.
        shadowOf(checkout).receiveResult(paypal, Activity.RESULT_OK, Pay.payPalConfirmation(paypal, "PAY-5X2"));
        // The confirm button reappearing is taken as the end of the record call.
        Host.waitFor(() -> Host.find(R.id.confirmCheckoutButton).isShown(), "the confirm button to come back");
        assertTrue(Host.backend().lastCall("POST", "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId + "/payments/paypal/record")
                .body.contains("\"paymentId\":\"PAY-5X2\""));
        // The toast joins PayPal's not-paid code and the message with ": ".
        assertEquals("PAYPAL_PAYMENT_NOT_COMPLETED: Something went wrong. Please try again.",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(purchase.paid);
    }

    /** The user's saved cards from the stand-in; the chosen one is charged; unpaid, the error dialog. */
    @Test
    public void aSavedCardIsListedChargedAndTheUnpaidChargeShowsTheError() {
        Shopper shopper = new Shopper();
        // addCard returns the card with its cardId, which the later pay call's body must contain.
        Payments.Card card = Host.backend().payments.addCard(shopper.user(),
                new Payments.Card("xxxx-xxxx-xxxx-4242", "09/29", "Visa", "apriva", 500));
        Pay.toPaymentChoice(shopper);
        Pay.choose(Pay.APRIVA);
        Pay.rows(R.id.myCards);
        // The list shows the stored number in groups of four with the x groups as asterisks, so
        // "xxxx-xxxx-xxxx-4242" appears as "**** **** **** 4242".
        Host.waitForText("**** **** **** 4242");
        assertTrue(Screen.texts(Host.top()).contains("Expires On 09/29"));
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        Host.click(Shopper.tappable("**** **** **** 4242"));

        // The card's error dialog is told apart by cancelRetry; its paymentErrorReason line holds
        // the generic message.
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.cancelRetry) != null, "the card's error dialog");
        assertEquals("Something went wrong. Please try again.", Host.text(R.id.paymentErrorReason));
        assertTrue(Host.backend().lastCall("POST", ".*/purchases/" + purchase.transactionId + "/payments/card-on-file/pay").body
                .contains(card.cardId));
        assertFalse(purchase.paid);
        Host.click(R.id.cancelRetry);
        Host.follow(MainActivity.class);
    }

    /** E6205: a saved card that covers only part of the order opens the gateway's page for the rest. */
    @Test
    public void aCardCoveringOnlyPartOfTheOrderOpensTheGatewaysPageForTheRest() throws Exception {
        Shopper shopper = new Shopper();
        // Compared with the card in the previous test, only the last argument differs (5 against
        // 500), and here the app opens the gateway page instead of charging the card.
        Host.backend().payments.addCard(shopper.user(), new Payments.Card("xxxx-xxxx-xxxx-0005", "09/29", "Visa", "apriva", 5));
        Pay.toPaymentChoice(shopper);
        Pay.choose(Pay.APRIVA);
        Pay.rows(R.id.myCards);
        Host.click(Shopper.tappable("**** **** **** 0005"));
        AprivaPaymentWebViewActivity rest = Host.follow(AprivaPaymentWebViewActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // The page screen receives the transaction id in ORDER_TRX_ID_INTENT and the page URL in
        // PAY_CORP_PAYMENT_WINDOW_URL.
        assertEquals(purchase.transactionId, rest.getIntent().getStringExtra("ORDER_TRX_ID_INTENT"));
        assertTrue(rest.getIntent().getStringExtra("PAY_CORP_PAYMENT_WINDOW_URL").startsWith(Host.backend().url() + "/gateway/apriva-"));

        Pay.aprivaBridge(Pay.webView(rest, R.id.webview));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertFalse(purchase.paid);
    }

    /** Paid (test billing) by Apriva, the success screen offers to save the card, which the stand-in keeps. */
    @Test
    public void afterAPaidOrderTheCardIsSavedOnTheStandIn() throws Exception {
        Shopper shopper = new Shopper();
        // cardSaved leaves the success screen on show after the save, which the checks below read.
        Purchases.Purchase purchase = cardSaved(shopper);
        assertTrue(Host.find(R.id.successBtnView).isShown());
        assertTrue(purchase.paid);
        List<Payments.Card> cards = Host.backend().payments.cards(shopper.user());
        // Exactly one card is kept for the user, tied to the gateway id apriva.
        assertEquals(1, cards.size());
        assertEquals("apriva", cards.get(0).gatewayProviderId);
        assertNotNull(Host.backend().lastCall("POST", "/business/HK-HARBOURFRONT/purchases/" + purchase.transactionId + "/payments/card-on-file/save"));
    }

    /** Once the card is saved, the dialog shows the saved state alone: OK, no error, no save buttons, no spinner. */
    @Test
    public void theSavedCardsDialogShowsOkAndNoError() throws Exception {
        cardSaved(new Shopper());
        assertTrue(Host.find(R.id.okButton).isShown());
        assertFalse(Host.find(R.id.errorMessage).isShown());
        assertFalse(Host.find(R.id.saveCard).isShown());
        assertFalse(Host.find(R.id.cancelSaveCard).isShown());
        assertFalse(Host.find(R.id.progressBar).isShown());
        Host.click(R.id.okButton);
        // OK closes the dialog, so none remains.
        assertNull(Host.dialog());
    }

    /** The saved card's path: an order paid by Apriva (test billing), and the card saved from the success screen. */
    private static Purchases.Purchase cardSaved(Shopper shopper) throws Exception {
        AprivaPaymentWebViewActivity screen = Pay.gatewayScreen(shopper, Pay.APRIVA, AprivaPaymentWebViewActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        // Set before the bridge call so that the complete call answers paid and the app goes to
        // the success screen.
        Host.backend().payments.billingPays = true;
        Pay.aprivaBridge(Pay.webView(screen, R.id.webview));

        Host.follow(CheckoutSuccessActivity.class);
        Pay.later(Duration.ofSeconds(2));
        // Pay.later is given two seconds before the save offer on the success screen is tapped.
        Host.click(R.id.saveCard);
        // The save counts as done once normalBtnView is hidden; callers then check the saved-state
        // buttons.
        Host.waitFor(() -> !Host.find(R.id.normalBtnView).isShown(), "the card to be saved");
        return purchase;
    }

    /** A payment whose answer was lost is stored; the products screen opens the retry screen; retry answers unpaid. */
    @Test
    public void aStoredPaymentIsRetriedFromTheBannerAgainstTheStandIn() throws Exception {
        Shopper shopper = new Shopper();
        AprivaPaymentWebViewActivity screen = Pay.gatewayScreen(shopper, Pay.APRIVA, AprivaPaymentWebViewActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        Host.backend().payments.resultsUnreachable = true;
        Pay.aprivaBridge(Pay.webView(screen, R.id.webview));
        Host.waitFor(() -> Host.dialog() != null && Host.find(R.id.paymentRetryButton).isShown(), "the network dialog");
        Host.click(R.id.paymentRetryButton);
        Host.waitFor(() -> !AppPreferences.getRetryPayments(screen).isEmpty(), "the retry to be stored");
        Host.click(R.id.cancelRetry);
        // Turned off only after the payment is stored and the dialog cancelled, so the banner's
        // retry reaches the result call.
        Host.backend().payments.resultsUnreachable = false;
        Host.follow(MainActivity.class);

        InCompletePaymentsActivity retry = Pay.openProductsAndFollowTheBanner();
        assertEquals(purchase.transactionId, Host.text(R.id.transactionId));
        // The amount shows a dollar sign and two decimals; for example, a total of 12.5 reads
        // "$12.50".
        assertEquals("$" + String.format("%.2f", purchase.total()), Host.text(R.id.amount));
        Host.click(Shopper.tappable("Retry payment"));
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.payCorpRetryButton) != null, "the payment-failed dialog");
        assertEquals("NOT_PAID", Host.backend().payments.of(purchase.transactionId).get(0).state);
        Host.click(R.id.payCorpRetryButton);
        assertTrue(retry.isFinishing());
        assertTrue(AppPreferences.getRetryPayments(retry).isEmpty());
        assertFalse(purchase.paid);
    }

    /** Cancelling on the WorldPay page deletes the unpaid order on the stand-in and forgets its retry. */
    @Test
    public void cancellingAnUnpaidOrderDeletesItAndForgetsItsRetry() {
        Shopper shopper = new Shopper();
        WorldPayPaymentWebViewActivity screen = Pay.gatewayScreen(shopper, Pay.CREDIT_CALL, WorldPayPaymentWebViewActivity.class);
        Purchases.Purchase purchase = Pay.purchaseOf(shopper);
        Host.backend().payments.resultsUnreachable = true;
        Pay.payOnPage(Pay.webView(screen, R.id.webview));
        Host.waitFor(() -> !AppPreferences.getRetryPayments(screen).isEmpty(), "the retry to be stored");
        Host.backend().payments.resultsUnreachable = false;
        // The key joins "CREDIT_CALL" and the transaction id, matching the rule PaymentRulesTest
        // checks.
        assertEquals("CREDIT_CALL" + purchase.transactionId, AppPreferences.getRetryPayments(screen).get(0).getPaymentType());
        // Back on the network dialog closes it without retry or cancel, leaving both the stored
        // entry and the screen.
        Host.dialog().onBackPressed();
        Host.idle();

        // Back on the page opens the leave confirmation; confirming deletes the order on the
        // backend and clears the stored entry.
        screen.onBackPressed();
        Host.idle();
        Host.click(R.id.payCorpPaymentCancelVerification);
        Intent main = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent back to MainActivity carries SHOW_MY_CART with its own name as the value.
        assertEquals("SHOW_MY_CART", main.getStringExtra("SHOW_MY_CART"));
        assertNull(Host.backend().purchases.purchase(purchase.transactionId));
        assertTrue(AppPreferences.getRetryPayments(screen).isEmpty());
    }

    /**
     * With a card saved after a paid order, settings' payment methods fetch the
     * card-management link; its screen posts the token to the gateway's page, which shows the card.
     */
    @Test
    public void manageCardsPostsTheTokenToTheGatewayWhichShowsTheUsersCards() throws Exception {
        Shopper shopper = new Shopper();
        cardSaved(shopper);
        Host.click(Shopper.tappable("Go to home"));
        MainActivity main = Host.follow(MainActivity.class);
        SignedInUser.openSection(main, R.id.main_nav_settings);
        // The version line marks the settings section as loaded before the payment methods area is
        // tapped.
        Host.waitForText("Version 1.0.0");
        Host.click(R.id.payment_methods_area);
        CofRemovalActivity screen = Host.follow(CofRemovalActivity.class);
        // The card-management URL the screen received is kept, to check that the login post sends
        // it back as redirectUrl.
        String manageUrl = screen.getIntent().getStringExtra("COF_REMOVAL_URL");

        // PostingWebViewShadow keeps the URL and bytes the screen posted to its web view instead
        // of loading them.
        PostingWebViewShadow web = Shadow.extract(screen.findViewById(R.id.cofRemovalWebView));
        assertEquals(Host.backend().url() + "/pgw/api/v1/consumer/login/token", web.getPostedUrl());
        // The posted bytes are replayed against the backend as the request body, to see the page
        // the gateway returns.
        String signedIn = Pay.post(web.getPostedUrl(), new String(web.getPostedData(), StandardCharsets.UTF_8));
        assertTrue(signedIn, signedIn.contains("Signed in as " + shopper.email));
        // The signed-in page points onward; fetching its return URL gives the page that lists the
        // saved card's masked number.
        String cards = Pay.fetch(Pay.returnUrl(signedIn));
        assertTrue(cards, cards.contains(Host.backend().payments.cards(shopper.user()).get(0).maskedCardNumber));
        // The body is form-encoded, so redirectUrl must appear URL-encoded with UTF-8.
        assertTrue(Host.backend().lastCall("POST", "/pgw/api/v1/consumer/login/token").body.contains("redirectUrl="
                + URLEncoder.encode(manageUrl, StandardCharsets.UTF_8)));
        // A token parameter followed directly by & would be an empty token; the body must not
        // contain one.
        assertFalse(Host.backend().lastCall("POST", "/pgw/api/v1/consumer/login/token").body.contains("token=&"));
    }

}
