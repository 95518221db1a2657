/*
 * Calls each response error mapper directly with a shared cause and a hand-built ErrorResponse,
 * with no network involved, and checks the resulting AppException's code, message, cause and
 * subtype. The mappers covered are checkout, order, payment, promo, business and account. Expected
 * texts are read from the app's string resources through the Robolectric context, so the test
 * follows those resources rather than fixed strings.
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.function.ResponseErrorMapper;
import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.response.ErrorMessage;
import io.jalrivik.basic.rest.response.ErrorResponse;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Server error codes to the code and message the user is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ErrorMappersTest {

    /**
     * One shared cause lets assertSame check that a mapper keeps it as the exception's cause.
     */
    private final Throwable cause = new RuntimeException("HTTP 400");
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void orderCodesAreLookedUpInTheOrderErrorsKeepingCodeAndCause() {
        ResponseErrorMapper<Throwable, ErrorResponse, AppException> checkout = CheckoutErrorMapper.checkoutErrorMapper(context);

        // A listed order code keeps the server code, and its display message is the resource text
        // plus " (E26401)".
        AppException closed = checkout.apply(cause, response("E26401", null));
        assertEquals("E26401", closed.getCode());
        assertSame(cause, closed.getCause());
        assertEquals(context.getString(R.string.store_closed_error) + " (E26401)", closed.getDisplayMessage());

        // E26999 has the order-code shape but isn't listed, so it falls to the generic error with
        // plain internal-error text and no code prefix.
        AppException unknownOrder = checkout.apply(cause, response("E26999", null));
        assertEquals("GEN-E-5001", unknownOrder.getCode());
        assertEquals(context.getString(R.string.internal_error), unknownOrder.getMessage());
    }

    @Test
    public void checkoutCodesBecomePurchaseErrorsAndUnlistedOnesKeepTheServerMessage() {
        ResponseErrorMapper<Throwable, ErrorResponse, AppException> checkout = CheckoutErrorMapper.checkoutErrorMapper(context);

        // E3006 from the checkout mapper is an inventory error, PUR-E-1001.
        AppException inventory = checkout.apply(cause, response("E3006", null));
        assertEquals("PUR-E-1001", inventory.getCode());
        assertEquals(context.getString(R.string.checkout_inventory_item_not_found_txt), inventory.getMessage());

        // A four-digit code starting 26 is not an order code.
        AppException unlisted = checkout.apply(cause, response("E2610", "Server says no"));
        // An unlisted code becomes PUR-E-1004 and carries the server's own message instead of a
        // resource text.
        assertEquals("PUR-E-1004", unlisted.getCode());
        assertEquals("Server says no", unlisted.getMessage());
        assertSame(cause, unlisted.getCause());
        assertFalse(unlisted.isTokenError());
        // Contrast: an error from TokenErrors reports isTokenError true, while a purchase error
        // does not.
        assertTrue(TokenErrors.accessTokenNotFoundError().isTokenError());

        // Codes that are not "E" and digits are unlisted too.
        assertEquals("Server says no", checkout.apply(cause, response("EAP0101", "Server says no")).getMessage());
        // A code without the leading E is also unlisted and gets PUR-E-1004.
        assertEquals("PUR-E-1004", checkout.apply(cause, response("2610", "Server says no")).getCode());
    }

    @Test
    public void orderMapperPassesStockDetailsOnAndHidesUnlistedCodes() {
        // The order mapper treats E3006 differently from checkout: PUR-E-1006, a PurchaseError
        // that carries the response's error-message list.
        ResponseErrorMapper<Throwable, ErrorResponse, AppException> order = CheckoutErrorMapper.orderErrorMapper(context);
        ErrorResponse stock = response("E3006", null);
        List<ErrorMessage> details = Collections.singletonList(new ErrorMessage());
        stock.setErrorMessages(details);

        AppException stockError = order.apply(cause, stock);
        assertEquals("PUR-E-1006", stockError.getCode());
        // The exact list instance is passed on, not a copy.
        assertSame(details, ((PurchaseError) stockError).getErrorMessages());

        // Unlike checkout, the order mapper drops the server message for an unlisted code and
        // returns the generic error.
        assertEquals("GEN-E-5001", order.apply(cause, response("E9999", "Server says no")).getCode());
    }

    @Test
    public void paymentErrorsDependOnTheHttpStatus() {
        // The payment mapper chooses by HTTP status as well as by code; the status is a String in
        // ErrorResponse.
        ResponseErrorMapper<Throwable, ErrorResponse, AppException> payment = PaymentErrorMapper.mapper(context);

        // Under status 404, E6022 maps to a PaymentError with the validation message.
        AppException validation = payment.apply(cause, response("E6022", null, "404"));
        assertTrue(validation instanceof PaymentError);
        assertEquals("PAY-E-1002", validation.getCode());
        assertEquals(context.getString(R.string.checkout_payment_apriva_validation_error), validation.getMessage());

        AppException unknown = payment.apply(cause, response("E9999", null, "400"));
        assertEquals("PAY-E-1004", unknown.getCode());
        assertSame(cause, unknown.getCause());

        // The same E6022 gives PAY-E-1005 under 503 and the generic error under 302, so the status
        // decides the branch.
        assertEquals("PAY-E-1005", payment.apply(cause, response("E6022", null, "503")).getCode());
        assertEquals("GEN-E-5001", payment.apply(cause, response("E6022", null, "302")).getCode());
    }

    @Test
    public void promoCodesMapToTheirOwnMessagesWithADefault() {
        ResponseErrorMapper<Throwable, ErrorResponse, AppException> promo = PromoErrorMapper.promoErrorMapper(context);

        // EAP0101 gives a PromoError PRM-E-1007 with the already-used text; any other promo code
        // gives PRM-E-1009 and keeps the cause.
        AppException used = promo.apply(cause, response("EAP0101", null));
        assertTrue(used instanceof PromoError);
        assertEquals("PRM-E-1007", used.getCode());
        assertEquals(context.getString(R.string.checkout_promo_code_already_used_error), used.getMessage());

        AppException other = promo.apply(cause, response("EAP0999", null));
        assertEquals("PRM-E-1009", other.getCode());
        assertSame(cause, other.getCause());
    }

    @Test
    public void businessAndAccountCodes() {
        // The expired-subscription message is the resource format filled in with the app name; any
        // other business code gives BIS-E-1002.
        AppException expired = BusinessErrorMapper.businessErrorMapper(context).apply(cause, response("E2110", null));
        assertEquals("BIS-E-1001", expired.getCode());
        assertEquals(String.format(context.getString(R.string.standalone_starter_screen_error_subscription_expired_1),
                context.getString(R.string.app_name)), expired.getMessage());
        assertEquals("BIS-E-1002", BusinessErrorMapper.businessErrorMapper(context).apply(cause, response("E9999", null)).getCode());

        ResponseErrorMapper<Throwable, ErrorResponse, AppException> account = AccountErrorMapper.mapper(context);
        assertEquals("ANC-E-1002", account.apply(cause, response("E26002", null)).getCode());
        AppException unknown = account.apply(cause, response("E9999", null));
        assertEquals("GEN-E-5001", unknown.getCode());
        // The account mapper's generic error prefixes the server code and " : " to the
        // internal-error text.
        assertEquals("E9999 : " + context.getString(R.string.internal_error), unknown.getMessage());
    }

    /**
     * Defaults the HTTP status to "400", which only the payment mapper reads here.
     */
    private static ErrorResponse response(String code, String message) {
        return response(code, message, "400");
    }

    private static ErrorResponse response(String code, String message, String status) {
        ErrorResponse response = new ErrorResponse();
        response.setCode(code);
        response.setMessage(message);
        response.setHttpStatusCode(status);
        return response;
    }
}
