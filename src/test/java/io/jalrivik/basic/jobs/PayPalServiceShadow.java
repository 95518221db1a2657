package io.jalrivik.basic.jobs;

import com.paypal.android.sdk.payments.PayPalService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the PayPal SDK's service is not rebuilt. Started by checkout, it runs as the
 * SDK has it; stopped when checkout closes, its teardown of its own network sessions (which fails
 * on the JVM with a ConcurrentModificationException inside the SDK) is left out.
 */
@Implements(PayPalService.class)
public class PayPalServiceShadow {

    @Implementation
    protected void onDestroy() {
    }
}
