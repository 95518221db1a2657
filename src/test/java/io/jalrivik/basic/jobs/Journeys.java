package io.jalrivik.basic.jobs;

import androidx.recyclerview.widget.RecyclerView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.BusinessStoresActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;
import io.jalrivik.basic.activity.StarterActivity;

/**
 * The first steps that several jobs share, taken as a user takes them: opening the app, going on
 * as a guest, picking a store, opening a category and a product.
 */
final class Journeys {

    private Journeys() {
    }

    /** Opens the app, goes on as a guest and waits for the store list. */
    static BusinessStoresActivity guestAtStoreList() {
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        Host.click(R.id.continueButton);
        BusinessStoresActivity stores = Host.follow(BusinessStoresActivity.class);
        RecyclerView list = stores.findViewById(R.id.businessStores);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, "the store list");
        return stores;
    }

    /** Taps the store of this name in the list, and follows the app to the main screen. */
    static MainActivity pickStore(String storeName) {
        RecyclerView list = Host.find(R.id.businessStores);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = Rows.row(list, i);
            if (Screen.texts(Host.top()).contains(storeName)
                    && ((android.widget.TextView) row.findViewById(R.id.storeName)).getText().toString().equals(storeName)) {
                Host.click(row);
                MainActivity main = Host.follow(MainActivity.class);
                Host.waitForText("Burgers");
                return main;
            }
        }
        throw new AssertionError("no store " + storeName + "\n" + Screen.dump(Host.top()));
    }

    /** A guest on the main screen of the Downtown store. */
    static MainActivity guestAtMain() {
        guestAtStoreList();
        return pickStore("Harbour Kitchen Downtown");
    }

    /** From the home screen, opens the category and then the product. */
    static ProductDetailActivity openProduct(String category, String product) {
        Rows.tap(category);
        Host.follow(ProductsActivity.class);
        Rows.tap(product);
        ProductDetailActivity detail = Host.follow(ProductDetailActivity.class);
        Host.waitForText(product);
        return detail;
    }

    /** Opens the main screen's menu drawer, as a swipe from the screen's edge does, and returns it. */
    static void openDrawer() {
        Host.settle();
        androidx.drawerlayout.widget.DrawerLayout drawer = Host.find(R.id.mainDrawerLayout);
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        Host.idle();
    }

    /** Taps the menu entry with this title in the main screen's drawer. */
    static void menu(String title) {
        openDrawer();
        Rows.tapIn(Host.find(R.id.design_navigation_view), title);
        Rows.settle();
    }

    /** On the product screen: opens the add-to-cart dialog, sets the quantity and adds; the screen then closes. */
    static void addToCart(int quantity) {
        Host.click(R.id.productMainActionFab);
        android.app.Dialog dialog = Host.dialog();
        for (int i = 1; i < quantity; i++) {
            Host.click(dialog.findViewById(R.id.add2CartPlusQuantity));
        }
        Host.click(dialog.findViewById(R.id.add2CartBtn));
    }

    /** Opens the app and signs up through its own sign-up screen; returns where the app goes next (the store list). */
    static android.app.Activity signUp(String name, String email, String password) {
        return signUp(name, email, password, "2175550" + (100 + Math.abs(email.hashCode() % 900)));
    }

    /** The same, with this mobile number (typed as the form takes it, after the dial code it shows). */
    static android.app.Activity signUp(String name, String email, String password, String msisdn) {
        StarterActivity starter = Host.launch(StarterActivity.class);
        Host.waitFor(() -> StartApp.loaded(starter), "the start screen to load");
        Host.click(R.id.signUpButton);
        Host.follow(io.jalrivik.basic.activity.SignUpActivity.class);
        Host.type(R.id.nameEditText, name);
        Host.type(R.id.emailEditText, email);
        Host.type(R.id.passwordEditText, password);
        String dialCode = Host.text(R.id.msisdnEditTextDialCode);
        Host.type(R.id.msisdnEditText, msisdn.startsWith(dialCode) ? msisdn.substring(dialCode.length()) : msisdn);
        Host.click(R.id.registerSubmitBtn);
        Rows.settle();
        if (Host.top() instanceof io.jalrivik.basic.activity.SignUpActivity && !Host.top().isFinishing()) {
            Host.click(R.id.registerSubmitBtn);
        }
        return Host.launch(Host.nextStarted());
    }

    /** A new user, signed up through the app, on the main screen of the Downtown store. */
    static MainActivity signedUpAtMain(String email) {
        signUp("Ada Lovelace", email, "Secret123!");
        RecyclerView list = Host.find(R.id.businessStores);
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, "the store list");
        return pickStore("Harbour Kitchen Downtown");
    }
}
