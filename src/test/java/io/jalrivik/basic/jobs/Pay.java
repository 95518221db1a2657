package io.jalrivik.basic.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.CheckoutActivity;
import io.jalrivik.basic.activity.CheckoutSuccessActivity;
import io.jalrivik.basic.activity.InCompletePaymentsActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.PayCorpPaymentCompleteActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.StarterActivity;

import androidx.recyclerview.widget.RecyclerView;

import backend.Purchases;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The common path of the payment jobs, as a user takes it: a guest opens the app, picks the
 * Harbourfront store (whose seed offers the card gateways and PayPal), adds a burger to the cart,
 * checks out, signs in when asked, checks out again (the store only has pick-up, so checkout opens
 * at once), picks a pick-up time of its own (a store takes one order per time), continues, confirms
 * and is offered the payment methods. And the host's part on a gateway's page: the browser loads
 * the page the app opened and follows it back to the app (the WebView's client is handed the URL).
 */
final class Pay {

    static final String STORE = "Harbour Kitchen Harbourfront";
    /** The rows of the payment-method list, in the order of the store's providers. */
    static final int PAYCORP = 0;
    static final int JALRIVIK_PGW = 1;
    static final int APRIVA = 2;
    static final int CREDIT_CALL = 3;
    /** Gateways whose page the app doesn't open itself: their order is placed, the payment fails. */
    static final int NMI = 4;
    static final int TAP = 5;
    static final int IPG = 6;

    /** Orders placed through checkout so far: each takes its own pick-up time. */
    private static final AtomicInteger orders = new AtomicInteger();

    private Pay() {
    }

    /** A new shopper's way from the app's start to the payment-method dialog. */
    static CheckoutActivity toPaymentChoice(Shopper shopper) {
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        Host.click(R.id.continueButton);
        Host.follow(BusinessStoresActivity.class);
        pickStore();
        Host.waitFor(() -> Shopper.near("Sides", R.id.parentView) != null, "the catalogue's categories");
        shopper.addToCart("Burgers", "Classic Burger", 1);
        shopper.viewCart();
        shopper.checkoutAndSignIn();
        return checkoutToPaymentChoice();
    }

    /** A new shopper's way to the payment methods, then the gateway in this row and the screen that it opens. */
    static <T extends Activity> T gatewayScreen(Shopper shopper, int row, Class<T> screen) {
        toPaymentChoice(shopper);
        choose(row);
        return Host.follow(screen);
    }

    /** Signed in, from the cart: checkout, a pick-up time of its own, continue, confirm; the payment methods. */
    static CheckoutActivity checkoutToPaymentChoice() {
        Host.click(R.id.checkoutBtnArea);
        CheckoutActivity checkout = Host.follow(CheckoutActivity.class);
        Host.waitFor(() -> Host.find(R.id.orderReadyTime).isShown(), "the pick-up details");
        Host.click(R.id.orderReadyTime);
        Calendar time = Calendar.getInstance();
        int today = time.get(Calendar.DAY_OF_YEAR);
        time.add(Calendar.MINUTE, 20 + orders.getAndIncrement());
        if (time.get(Calendar.DAY_OF_YEAR) != today) {
            // past midnight: the time is on the next day in the dialog's list of dates
            RecyclerView dates = Host.find(R.id.orderAvailableDates);
            dates.scrollToPosition(1);
            Host.idle();
            Host.waitFor(() -> dates.findViewHolderForAdapterPosition(1) != null, "tomorrow in the dates");
            Host.click(dates.findViewHolderForAdapterPosition(1).itemView);
        }
        Host.click(R.id.customTimeBtn);
        TimePicker picker = Host.find(R.id.customTimePicker);
        picker.setHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(time.get(Calendar.MINUTE));
        Host.click(R.id.customTimeConfirm);
        Host.click(R.id.continueCheckoutButton);
        Host.click(R.id.confirmCheckoutButton);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.paymentTypes) != null, "the payment methods");
        return checkout;
    }

    /** Taps the payment method in this row of the dialog. */
    static void choose(int row) {
        Host.click(rows(R.id.paymentTypes).getChildAt(row).findViewById(R.id.paymentType));
    }

    /** The list in the dialog, waited for and laid out as the dialog's window would, with all its rows. */
    static ListView rows(int listId) {
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(listId) != null, "the dialog's list");
        ListView list = Host.find(listId);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "the list's rows");
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    /** The WebView of the screen. */
    static WebView webView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The page that the app's web view was told to load, as the browser fetches it. */
    static String page(WebView webView) {
        Host.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, "the web view to load a page");
        return fetch(shadowOf(webView).getLastLoadedUrl());
    }

    /** Where the page sends the customer back (its "return" link), as the browser follows it. */
    static String returnUrl(String page) {
        Matcher m = Pattern.compile("id=\"return\" href=\"([^\"]*)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("the page has no way back:\n" + page);
        }
        return m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** The browser leaves the gateway's page for the app's return URL: the client is asked first. */
    static boolean redirect(WebView webView, String url) {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        Host.idle();
        return handled;
    }

    /** The whole page visit: load the page the app opened, follow its way back. */
    static String payOnPage(WebView webView) {
        String url = returnUrl(page(webView));
        redirect(webView, url);
        return url;
    }

    /** Lets the main looper's delayed work run (e.g. a dialog shown a second later). */
    static void later(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Host.idle();
    }

    static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError("the browser can't load " + url, e);
        }
    }

    /** The shopper's last order on the stand-in. */
    static Purchases.Purchase purchaseOf(Shopper shopper) {
        Host.waitFor(() -> !Host.backend().purchases.of(shopper.user()).isEmpty(), "the order on the stand-in");
        return Host.backend().purchases.of(shopper.user()).get(0);
    }

    /** The shopper signs in through the app from its start and picks the Harbourfront store. */
    static void signedIn(Shopper shopper) {
        Users.openSignIn();
        Users.submitSignIn(shopper.email, Shopper.PASSWORD);
        Host.follow(BusinessStoresActivity.class);
        pickStore();
        Host.waitFor(() -> Shopper.near("Sides", R.id.parentView) != null, "the catalogue's categories");
    }

    /**
     * The shopper orders through checkout and picks the gateway in this row, whose page the app
     * doesn't open itself (NMI, Tap, IPG): the order is placed, and the app shows the failed
     * payment. Returns the order on the stand-in, unpaid.
     */
    static Purchases.Purchase unpaidOrder(Shopper shopper, int row) {
        toPaymentChoice(shopper);
        choose(row);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.commonDialogMessegeText) != null, "the payment-failed message");
        return purchaseOf(shopper);
    }

    /** The intent that the gateway's return opens: the screen, its page for the order, the order. */
    static Intent gatewayReturn(Class<? extends Activity> screen, String urlExtra, String gateway, Purchases.Purchase purchase) {
        return new Intent(Host.top(), screen)
                .putExtra(urlExtra, Host.backend().payments.pageFor(gateway, purchase.transactionId))
                .putExtra("ORDER_TRX_ID_INTENT", purchase.transactionId)
                .putExtra("ORDER_AMOUNT_INTENT", String.valueOf(purchase.total()));
    }

    /**
     * The Apriva page, as the browser runs it: the page loads, and the script that the app injects
     * when it finishes hands the page's result block to the app's bridge. Returns the reference.
     */
    static String aprivaBridge(WebView webView) throws Exception {
        String page = page(webView);
        Matcher m = Pattern.compile("<div id=\"divManualCreditSaleResponse\">(.*?)</div>").matcher(page);
        if (!m.find()) {
            throw new AssertionError("the page has no result block:\n" + page);
        }
        Object bridge = shadowOf(webView).getJavascriptInterface("INTERFACE");
        Method processContent = bridge.getClass().getMethod("processContent", String.class);
        processContent.setAccessible(true);
        processContent.invoke(bridge, m.group(1));
        Host.idle();
        Matcher reference = Pattern.compile("\"uniqueIdentifier\":\"([^\"]+)\"").matcher(m.group(1));
        reference.find();
        return reference.group(1);
    }

    static String post(String url, String body) {
        return post(url, body, null);
    }

    /** A POST as another client (a browser's form, the website) makes it; returns the body. */
    static String post(String url, String body, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream read = new ByteArrayOutputStream();
                in.transferTo(read);
                if (connection.getResponseCode() >= 400) {
                    throw new AssertionError("POST " + url + " -> " + connection.getResponseCode() + " " + read);
                }
                return read.toString(StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** From the main screen, the user opens the burgers; a stored payment opens the retry screen. */
    static InCompletePaymentsActivity openProductsAndFollowTheBanner() {
        Host.waitFor(() -> Shopper.near("Burgers", R.id.parentView) != null, "the categories");
        Host.click(Shopper.near("Burgers", R.id.parentView));
        Host.follow(ProductsActivity.class);
        return Host.follow(InCompletePaymentsActivity.class);
    }

    /**
     * What the PayPal SDK hands back when the user confirms (its classes build it only inside the
     * SDK, so the test makes it by reflection): the payment the app sent and PayPal's proof.
     */
    static Intent payPalConfirmation(Intent request, String paymentId) throws Exception {
        PayPalPayment payment = request.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        Constructor<ProofOfPayment> proofMaker = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        proofMaker.setAccessible(true);
        ProofOfPayment proof = proofMaker.newInstance(paymentId, paymentId, paymentId, paymentId, paymentId);
        Constructor<PaymentConfirmation> maker = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        maker.setAccessible(true);
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, maker.newInstance("sandbox", payment, proof));
    }

    /** On the store list: scrolls to the payments store's row and taps it; the main screen opens. */
    static void pickStore() {
        RecyclerView stores = Host.find(R.id.businessStores);
        Host.waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() > 2, "the store list");
        for (int i = 0; i < stores.getAdapter().getItemCount(); i++) {
            int position = i;
            stores.scrollToPosition(position);
            Host.idle();
            Host.waitFor(() -> stores.findViewHolderForAdapterPosition(position) != null, "row " + position);
            View row = stores.findViewHolderForAdapterPosition(position).itemView;
            if (STORE.equals(((TextView) row.findViewById(R.id.storeName)).getText().toString())) {
                Host.click(row);
                Host.follow(MainActivity.class);
                return;
            }
        }
        throw new AssertionError("no store " + STORE + "\n" + Screen.dump(Host.top()));
    }

    /**
     * Signed in, on the payments store's main screen: a burger into the cart, checkout, PayCorp's
     * page paid (test billing pays for this order alone), the success screen, then home again.
     * Returns the order, paid on the stand-in.
     */
    static Purchases.Purchase paidOrder(Shopper shopper) {
        return paidOrder(shopper, "Burgers", "Classic Burger", 1);
    }

    /** The same, for this product and quantity. */
    static Purchases.Purchase paidOrder(Shopper shopper, String category, String product, int quantity) {
        shopper.addToCart(category, product, quantity);
        shopper.viewCart();
        checkoutToPaymentChoice();
        choose(PAYCORP);
        PayCorpPaymentCompleteActivity screen = Host.follow(PayCorpPaymentCompleteActivity.class);
        Purchases.Purchase purchase = purchaseOf(shopper);
        Host.backend().payments.billingPays = true;
        try {
            payOnPage(webView(screen, R.id.webview));
            Host.follow(CheckoutSuccessActivity.class);
            Host.waitForText("#" + purchase.orderNumber);
        } finally {
            Host.backend().payments.billingPays = false;
        }
        Host.click(Shopper.tappable("Go to home"));
        Host.follow(MainActivity.class);
        Host.waitFor(() -> Shopper.near("Burgers", R.id.parentView) != null, "the categories");
        return purchase;
    }
}
