/*
 * Shows a placed order's ids next to a delivery-tracking web page. onCreate empties the cart and
 * clears the promo code, then reads the order id, transaction id, delivery time, amount and
 * tracking URL from the intent. It shows the two ids and loads the tracking URL in a WebView whose
 * client switches between a progress area and the page.
 */
package io.jalrivik.basic.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.BusinessInfo;

import app.util.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderTrackingActivity extends BaseJalrivikActivity {

    private String orderTrxId;
    private String estimatedDeliveryTime;
    private String orderAmount;
    private String transactionTrxId;
    private String deliveryTrackingUrl;
    private BusinessInfo businessInfo;
    private LinearLayout progressArea;
    private TextView processingText;
    private WebView webView;

    /**
     * Parses a local date-time with no zone and formats it as 12-hour time, day, full month name
     * and year, both in the device's default time zone and locale. For example, a time part of
     * 14:05:30 becomes "02:05 PM" followed by the date. parse(String) ignores trailing text, so a
     * value that ends in ".123Z" still parses. On a ParseException the input is returned
     * unchanged.
     */
    private String formatDeliveryTime(String time, String timeZone) {
        DateFormat source = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        DateFormat target = new SimpleDateFormat("hh:mm a dd MMMM yyyy");
        try {
            Date date = source.parse(time);
            time = target.format(date);
        } catch (ParseException e) {
        }
        return time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_order_activity);

        // getBusinessInfo must return a non-null object, because its timezone is read further
        // down.
        businessInfo = BusinessHelper.getBusinessInfo(this);

        getSupportActionBar().setTitle(getString(R.string.track_order_screen_title));
        Drawable upArrow = getResources().getDrawable(com.facebook.R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(getResources().getColor(R.color.app_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView orderIdTextView = (TextView) findViewById(R.id.orderId);
        TextView transactionTrxIdTextView = (TextView) findViewById(R.id.orderNumber);

        // The order is already placed when this screen opens, so the cart and the promo code are
        // cleared at once, before the intent is read.
        CartHelper.resetCart(this);
        AppPreferences.clearPromoCodeItem(this);

        Intent intent = getIntent();

        orderTrxId = intent.getStringExtra("ORDER_TRX_ID_INTENT");
        transactionTrxId = intent.getStringExtra("TRANSACTION_TRX_ID_INTENT");
        estimatedDeliveryTime = intent.getStringExtra("ESTIMATED_DELIVERY_TIME");
        orderAmount = intent.getStringExtra("ORDER_AMOUNT_INTENT");

        String timeZone = businessInfo.getTimezone();
        estimatedDeliveryTime = formatDeliveryTime(estimatedDeliveryTime, timeZone);
        deliveryTrackingUrl = intent.getStringExtra("DELIVERY_TRACKING_URL");

        orderIdTextView.setText(orderTrxId);
        transactionTrxIdTextView.setText(transactionTrxId);

        webView = (WebView) findViewById(R.id.webview);
        progressArea = (LinearLayout) findViewById(R.id.progressCircleArea);
        processingText = (TextView) findViewById(R.id.checkoutProcessingText);

        // JavaScript is turned on for the tracking page; no extra headers are sent with the
        // request.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TrackingWebViewClient());
        webView.loadUrl(deliveryTrackingUrl);

        BusinessHelper.getBusinessInfo(this);

        ImageView receiptTextView = (ImageView) findViewById(R.id.orderQRCode);
        TextView receiptIdTextView = (TextView) findViewById(R.id.receiptIdText);
        TextView totalAmountTextView = (TextView) findViewById(R.id.totalAmountText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes only this screen and returns true, which marks the item as
            // handled.
            finish();
            return true;            }
        return super.onOptionsItemSelected(item);
    }

    private class TrackingWebViewClient extends WebViewClient {
        /**
         * Every page load hides the page and shows the waiting text; onPageFinished reverses this.
         * Unlike the payment screen, nothing here keeps the page hidden.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            webView.setVisibility(View.GONE);
            progressArea.setVisibility(View.VISIBLE);
            processingText.setText(getResources().getString(R.string.checkout_screen_checkout_waiting));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressArea.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
}
