package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.jalrivik.basic.activity.CasPaymentCompleteActivity;
import io.jalrivik.basic.rest.response.ErrorResponse;

import app.data.source.LocalCartDataSource;
import app.errors.AppException;
import app.errors.PaymentError;
import app.errors.PaymentErrorMapper;
import app.service.CheckoutService;
import app.util.AppPreferences;
import app.util.PaymentGateway;
import app.util.PaymentRetryHandler2;
import app.util.PaymentRetryItem;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The rules the payment jobs rest on: how a payment waiting for retry is stored and found again,
 * how the payment service's answers map to what the screens show, and how the Tap return's query
 * is read.
 */
@RunWith(AppRunner.class)
public class PaymentRulesTest {

    @Test
    public void retryStorageKeepsOnePaymentKeyedByGatewayAndTransaction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentRetryHandler2 handler = new PaymentRetryHandler2();

        handler.saveRetryItem(activity, PaymentGateway.PAY_CORP, "T1", "10.00", "https://pay/complete?T1");
        handler.saveRetryItem(activity, PaymentGateway.CREDIT_CALL, "T2", "5.00", "https://pay/validate?T2");
        List<PaymentRetryItem> stored = AppPreferences.getRetryPayments(activity);
        assertEquals(1, stored.size());
        assertEquals("CREDIT_CALLT2", stored.get(0).getPaymentType());
        assertEquals("https://pay/validate?T2", stored.get(0).getUrl());
        assertEquals("5.00", stored.get(0).getAdditionalDetails().getAmount());

        // Removal needs both the gateway and the transaction.
        handler.removeRetryItems(activity, "T2", PaymentGateway.PAY_CORP);
        handler.removeRetryItems(activity, "T1", PaymentGateway.CREDIT_CALL);
        assertEquals(1, AppPreferences.getRetryPayments(activity).size());
        handler.removeRetryItems(activity, "T2", PaymentGateway.CREDIT_CALL);
        assertTrue(AppPreferences.getRetryPayments(activity).isEmpty());

        // The PGW screens store through the checkout service: the same key, the complete URL kept.
        CheckoutService service = new CheckoutService(activity,
                new app.consumer.CheckoutService(new LocalCartDataSource(activity), null, null));
        service.saveCartItem(PaymentGateway.JALRIVIK_PGW, "T3", "https://services/complete?T3", "7.50");
        stored = AppPreferences.getRetryPayments(activity);
        assertEquals("JALRIVIK_PGWT3", stored.get(0).getPaymentType());
        assertEquals("https://services/complete?T3", stored.get(0).getUrl());
        assertEquals("7.50", stored.get(0).getAdditionalDetails().getAmount());
        assertEquals("T3", stored.get(0).getAdditionalDetails().getTransactionId());
        service.removeCartItems(PaymentGateway.PAY_CORP, "T3");
        assertEquals(1, AppPreferences.getRetryPayments(activity).size());
        service.removeCartItems(PaymentGateway.JALRIVIK_PGW, "T3");
        assertTrue(AppPreferences.getRetryPayments(activity).isEmpty());
    }

    @Test
    public void paymentAnswersMapByStatusThenCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Throwable cause = new RuntimeException("HTTP");

        // Every 5xx is the failed payment, whatever its code: the screens' payment-failed dialog.
        assertEquals("PAY-E-1005", map(activity, cause, "502", "E6025").getCode());
        assertEquals("PAY-E-1005", map(activity, cause, "500", "E6021").getCode());
        // 4xx by code: not supported, not validated (two codes), anything else unknown.
        assertEquals("PAY-E-1001", map(activity, cause, "400", "E6021").getCode());
        assertEquals("PAY-E-1002", map(activity, cause, "400", "E6022").getCode());
        assertEquals("PAY-E-1003", map(activity, cause, "404", "E6023").getCode());
        AppException unknown = map(activity, cause, "404", "E6026");
        assertEquals("PAY-E-1004", unknown.getCode());
        assertTrue(unknown instanceof PaymentError);
        // Delivery codes keep their own, and the drop-off one is not a payment error.
        assertEquals("E20003", map(activity, cause, "400", "E20003").getCode());
        assertFalse(map(activity, cause, "400", "E20001") instanceof PaymentError);
        // Other statuses are internal errors, not payment errors.
        assertFalse(map(activity, cause, "302", "E6025") instanceof PaymentError);

        // An init that fails is a failed transaction, whatever the answer.
        assertEquals("PAY-E-1006", PaymentErrorMapper.transactionMapper(activity).apply(cause, error("400", "E6022")).getCode());
    }

    @Test
    public void tapReturnQueryIsSplitAsSentAndANameWithoutValueIsEmpty() {
        Map<String, String> query = CasPaymentCompleteActivity.parseQuery("refId=r7&note=a%20b&refId=r8");
        assertEquals("r8", query.get("refId"));
        assertEquals("a%20b", query.get("note"));
        assertEquals("", CasPaymentCompleteActivity.parseQuery("refId").get("refId"));
    }

    private static AppException map(Activity activity, Throwable cause, String status, String code) {
        return PaymentErrorMapper.mapper(activity).apply(cause, error(status, code));
    }

    private static ErrorResponse error(String status, String code) {
        ErrorResponse response = new ErrorResponse();
        response.setHttpStatusCode(status);
        response.setCode(code);
        return response;
    }
}
