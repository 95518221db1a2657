package listener;

import io.jalrivik.basic.util.helper.dao.CartItem;

import java.util.List;

/**
 * Told when the cart's items were changed behind the screen's back (for example reward items
 * merged in after the rewards were fetched). The list is the cart as now stored. Screens implement
 * onItemsChanged; the cart helper reports through onCartItemsChanged, which hands the list on.
 */
public interface CartItemChangeListener {

    void onItemsChanged(List<CartItem> cartItems);

    default void onCartItemsChanged(List<CartItem> cartItems) {
        onItemsChanged(cartItems);
    }
}
