package app.rewards.adapter;

/**
 * Told when a stamp card's reserve or cancel has changed the cart, so the screen can refresh its
 * cart badge at once.
 */
public interface CartUpdateListener {
    void onCartUpdated();
}
