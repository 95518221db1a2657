package cart;

import io.jalrivik.basic.rest.response.CartQuoteResponse;

/**
 * Reads facts from a cart quote (checkBill response).
 */
public final class CartQuoteHelper {

    private CartQuoteHelper() {
    }

    /**
     * True when the quote carries a cash discount, i.e. paying in cash on collection is cheaper.
     * A missing quote has none.
     */
    public static boolean hasCashDiscount(CartQuoteResponse cartQuoteResponse) {
        return cartQuoteResponse != null && cartQuoteResponse.getCashDiscount() != null;
    }
}
