package io.jalrivik.basic.jobs;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.SignInActivity;
import io.jalrivik.basic.activity.StarterActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The common path of the cart and order jobs, as a user takes it: a guest opens the app, picks a
 * store, adds a product from its category to the cart, opens the cart and checks out; checkout asks
 * the guest to sign in, and the signed-in user comes back to the cart and checks out again, up to
 * the collection-method choice. The account is one the user made earlier through the app's own
 * sign-up.
 */
final class Shopper {

    static final String PASSWORD = "secret123";
    private static final AtomicInteger users = new AtomicInteger();

    final String email = "shopper" + users.incrementAndGet() + "-" + System.nanoTime() + "@example.com";

    /** An account that the user made through the app's sign-up before, and signed out since. */
    Shopper() {
        Users.signUpAndSignOut("Pat Lee", email, PASSWORD, "+12175550199");
    }

    /** A guest starts the app, picks the store and opens the main screen. */
    MainActivity openStore(String store) {
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        Host.click(R.id.continueButton);
        Host.follow(BusinessStoresActivity.class);
        Host.waitFor(() -> tappable(store) != null, "the store list");
        Host.click(tappable(store));
        MainActivity main = Host.follow(MainActivity.class);
        Host.waitFor(() -> near("Sides", R.id.parentView) != null, "the catalogue's categories");
        return main;
    }

    /** The user signs in from the start screen and picks the store. */
    MainActivity signInAtStart(String store) {
        Users.openSignIn();
        Users.submitSignIn(email, PASSWORD);
        Host.follow(BusinessStoresActivity.class);
        Host.waitFor(() -> tappable(store) != null, "the store list");
        Host.click(tappable(store));
        MainActivity main = Host.follow(MainActivity.class);
        Host.waitFor(() -> near("Sides", R.id.parentView) != null, "the catalogue's categories");
        return main;
    }

    /** A tap on the main screen's drawer item. */
    static void openSection(int itemId) {
        Host.settle();
        com.google.android.material.navigation.NavigationView drawer = Host.top().findViewById(R.id.mainNavigationView);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        Host.idle();
    }

    /** From the main screen: the category, the product, add to cart (quantity as given), back. */
    void addToCart(String category, String product, int quantity) {
        Host.click(near(category, R.id.parentView));
        Host.follow(ProductsActivity.class);
        Host.waitFor(() -> tappable(product) != null, product + " in " + category);
        Host.click(tappable(product));
        Host.follow(ProductDetailActivity.class);
        Host.click(R.id.productMainActionFab);
        Host.waitFor(() -> Host.dialog() != null, "the add-to-cart dialog");
        for (int i = 1; i < quantity; i++) {
            Host.click(R.id.add2CartPlusQuantity);
        }
        Host.click(R.id.add2CartBtn);
        Host.idle();
    }

    /** From product detail: view the cart (the main screen on its cart tab). */
    MainActivity viewCart() {
        Host.click(R.id.viewCartBtnArea);
        return cartShown();
    }

    /** The main screen the app opened, once its cart is shown. */
    private static MainActivity cartShown() {
        MainActivity main = Host.follow(MainActivity.class);
        Host.waitFor(() -> Host.top().findViewById(R.id.checkoutBtnArea) != null
                && Host.top().findViewById(R.id.checkoutBtnArea).isShown(), "the cart");
        return main;
    }

    /** A guest checks out: signs in when asked, and is back on the cart. */
    MainActivity checkoutAndSignIn() {
        Host.click(R.id.checkoutBtnArea);
        Host.follow(SignInActivity.class);
        Users.submitSignIn(email, PASSWORD);
        return cartShown();
    }

    /** Signed in, from the cart: checkout runs the gate up to the collection-method choice. */
    void checkoutToCollectionChoice() {
        Host.click(R.id.checkoutBtnArea);
        Host.waitFor(() -> Host.dialog() != null && Host.dialog().findViewById(R.id.pickUpButton) != null, "the collection-method choice");
    }

    /** At checkout's first page: Continue, Place order, then cash on collection among the payment methods. */
    static void placeOrderCashOnCollection() {
        Host.click(R.id.continueCheckoutButton);
        Host.click(R.id.confirmCheckoutButton);
        Host.click(inDialogs(R.id.cashOnCollectBtn));
    }

    /** The whole path: store, product in the cart, signed in, at the collection-method choice. */
    static Shopper atCollectionChoice(String category, String product, int quantity) {
        Shopper shopper = new Shopper();
        shopper.openStore("Harbour Kitchen Downtown");
        shopper.addToCart(category, product, quantity);
        shopper.viewCart();
        shopper.checkoutAndSignIn();
        shopper.checkoutToCollectionChoice();
        return shopper;
    }

    /** The stand-in's account of this shopper. */
    backend.Accounts.User user() {
        return Host.backend().accounts.byEmail(email);
    }

    /** The view with this id on the topmost showing dialog that has it (dialogs stack). */
    static View inDialogs(int id) {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View view = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no dialog shows " + Screen.idName(id) + "\n" + Screen.dump(Host.top()));
    }

    /** The tappable view that holds this text (the text itself or a parent). */
    static View tappable(String text) {
        for (View view : textViews(text)) {
            View at = view;
            while (at != null && !at.isClickable()) {
                at = at.getParent() instanceof View ? (View) at.getParent() : null;
            }
            if (at != null) {
                return at;
            }
        }
        return null;
    }

    /** The shown view with this id in the nearest item that holds the text. */
    static View near(String text, int id) {
        for (View view : textViews(text)) {
            for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
                View found = at.findViewById(id);
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        }
        return null;
    }

    private static java.util.List<View> textViews(String text) {
        java.util.List<View> found = new java.util.ArrayList<>();
        Activity top = Host.top();
        java.util.List<View> roots = new java.util.ArrayList<>();
        if (Host.dialog() != null) {
            roots.add(Host.dialog().getWindow().getDecorView());
        }
        roots.add(top.getWindow().getDecorView());
        for (View root : roots) {
            for (View view : Host.children(root)) {
                if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) {
                    found.add(view);
                }
            }
        }
        return found;
    }
}
