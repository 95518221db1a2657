/*
 * Drives the app's catalogue screens under AppRunner, so each test starts from a new app process
 * at a 480 by 800 dp screen. The tests share one pattern: Journeys and Rows move a guest to a
 * screen, Host clicks, types and waits, and the checks read the flat text list from Screen, the
 * intents the app started, or requests the in-process backend recorded. A test that changes the
 * backend's catalogue puts it back in a finally block, because the backend lives across tests. The
 * private helpers at the end find the search field, the carousel's pager and its clickable slides
 * by walking views; plus is also used by CartJobsTest.
 */
package io.jalrivik.basic.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.imaginativeworld.whynotimagecarousel.ImageCarousel;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.activity.AnnouncementPageActivity;
import io.jalrivik.basic.activity.ImageViewerActivity;
import io.jalrivik.basic.activity.MainActivity;
import io.jalrivik.basic.activity.ProductGridListActivity;
import io.jalrivik.basic.activity.productbundle.ProductBundleActivity;
import io.jalrivik.basic.activity.StackedAnnouncementActivity;
import io.jalrivik.basic.activity.ProductDetailActivity;
import io.jalrivik.basic.activity.ProductsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Home, announcements, category products and search, the product grid, product
 * detail, the image viewer, bundles and favourites.
 */
@RunWith(AppRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CatalogueJobsTest {

    /** A product with a variant, an add-on and a quantity goes into the cart, priced. */
    @Test
    public void aProductWithAVariantAndAnAddOnIsAddedToTheCart() {
        Journeys.guestAtMain();
        ProductDetailActivity detail = Journeys.openProduct("Burgers", "Classic Burger");
        List<String> shown = Screen.texts(detail);
        // Screen.texts gives every text on the page as one list, so this passes wherever the
        // description and the price sit in the layout.
        assertTrue(shown.toString(), shown.contains("Beef patty, lettuce, tomato and house sauce") && shown.contains("$9.50 and up"));

        Host.click(R.id.productMainActionFab);
        // The dialog is held before the variant and extras are picked, so the quantity and add
        // buttons below are looked up in it and not in the extras chooser opened in between.
        Dialog addToCart = Host.dialog();
        Rows.tap("Large");
        Rows.tap("Choose Extras");
        // One tap on plus selects a single extra; done closes the chooser and returns to the
        // add-to-cart dialog.
        Host.click(R.id.multiSelectablePlusBtn);
        Host.click(R.id.dialogBoxDoneBtn);
        // Quantity goes from 1 to 2, which is why the badge reads "2" and the cart says "2 items".
        Host.click(addToCart.findViewById(R.id.add2CartPlusQuantity));
        Host.click(addToCart.findViewById(R.id.add2CartBtn));

        // Adding finishes the product screen, so the activity left on top is the category's
        // product list.
        assertTrue(Host.back() instanceof ProductsActivity);
        assertEquals("2", Host.text(R.id.cartItemCount));
        Host.click(R.id.cartActionFab);
        MainActivity main = Host.follow(MainActivity.class);
        Host.waitForText("My Cart");
        List<String> cart = Screen.texts(main);
        // The total is for two Large burgers, each with one extra, at the backend's seeded prices.
        assertTrue(cart.toString(), cart.contains("2 items in your cart") && cart.contains("$25.00"));
    }

    /**
     * At a store that recommends: the product page shows the stand-in's up-sells; adding
     * offers the up-sells, then the cross-sells, then closes.
     */
    @Test
    public void aStoreThatRecommendsShowsItsRecommendations() {
        Journeys.guestAtStoreList();
        Journeys.pickStore("Harbour Kitchen Lakeside");
        ProductDetailActivity detail = Journeys.openProduct("Burgers", "Classic Burger");
        RecyclerView upsells = detail.findViewById(R.id.upsellingProductList);
        // The up-sell list fills asynchronously; the wait is for exactly one row, which the next
        // check identifies as Fries.
        Host.waitFor(() -> upsells.getAdapter() != null && upsells.getAdapter().getItemCount() == 1, "the recommendations");
        assertTrue(Screen.texts(detail).contains("Fries"));
        assertTrue(Host.backend().lastCall("POST", "/business/HK-LAKESIDE/recommendations/product-details").body.contains("p-classic-burger"));

        Journeys.addToCart(1);
        Host.waitForText("Skip");
        // The cart recommendation request is checked for the code of the item that was just added.
        assertTrue(Host.backend().lastCall("POST", "/business/HK-LAKESIDE/recommendations/cart").body.contains("BUR-CL-R"));
        assertTrue(Screen.texts(detail).contains("1 item in your cart"));
        // The first skip moves from the up-sells to the cross-sells, which show Cola; the second
        // skip ends the offers and finishes the product screen.
        Host.click(R.id.skipRecommendation);
        Host.waitForText("Cola");
        Host.click(R.id.skipRecommendation);
        assertTrue(detail.isFinishing());
    }

    /** From the cart: editing an item opens it with its quantity, and updating changes that cart line. */
    @Test
    public void editingACartItemUpdatesIt() {
        Journeys.guestAtMain();
        Journeys.openProduct("Sides", "Fries");
        Journeys.addToCart(1);
        Host.back();
        Host.click(R.id.cartActionFab);
        Host.follow(MainActivity.class);
        Host.waitForText("$3.25 x 1");
        // The cart holds a single line, so the only "Edit" row is the Fries line.
        Rows.tap("Edit");

        Host.follow(ProductDetailActivity.class);
        Dialog edit = Host.dialog();
        // The edit dialog opens at the line's current quantity; one plus makes it 2, and the cart
        // then shows "$3.25 x 2" and "2 items", so the existing line changed and no second line
        // was added.
        assertEquals("1", ((TextView) edit.findViewById(R.id.add2CartQuantity)).getText().toString());
        Host.click(edit.findViewById(R.id.add2CartPlusQuantity));
        Host.click(edit.findViewById(R.id.add2CartBtn));
        Host.back();
        // Relaunching MainActivity with the SHOW_MY_CART extra brings up the cart view again after
        // the product screen is closed.
        Host.launch(new Intent(Host.top(), MainActivity.class).putExtra("SHOW_MY_CART", "SHOW_MY_CART"));
        Host.waitForText("$3.25 x 2");
        assertTrue(Screen.texts(Host.top()).contains("2 items in your cart"));
    }

    /** Home shows the root categories and the bundle, the stand-in's announcements in a carousel, */
    @Test
    public void homeShowsTheMenuTheAnnouncementsAndFindsAProduct() {
        MainActivity main = Journeys.guestAtMain();
        List<String> home = Screen.texts(main);
        // Veggie is a sub-category of Burgers (it shows inside Burgers in a later test), so its
        // absence here means home lists only root categories.
        assertTrue(home.toString(), home.contains("Burgers") && home.contains("Sides") && home.contains("Drinks")
                && home.contains("Burger Meal") && !home.contains("Veggie"));

        ImageCarousel carousel = Host.find(R.id.announcementCarouselView);
        // The carousel fills after its request returns; the wait ends once it is shown and has at
        // least one clickable slide.
        Host.waitFor(() -> carousel.isShown() && !slides(carousel).isEmpty(), "the announcements");
        assertNotNull(Host.backend().lastCall("GET", "/business/order-ahead/HK-DOWNTOWN/announcements"));
        Host.click(slides(carousel).get(0));
        Intent news = Host.nextStarted();
        assertEquals(AnnouncementPageActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("New opening hours", news.getStringExtra("ANNOUNCEMENT_PAGE_TITLE"));

        androidx.viewpager.widget.ViewPager pager = pager(carousel);
        // The pager is read directly to move to the second page without a swipe.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(1, false);
        Host.idle();
        // Index 1 is taken only if the pager reports page 1; the slide for the second announcement
        // should start the Drinks category screen.
        Host.click(slides(carousel).get(pager.getCurrentItem() == 1 ? 1 : 0));
        Intent category = Host.nextStarted();
        assertEquals(ProductsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("cat-drinks", category.getStringExtra("CATEGORY_ID_INTENT"));
        assertEquals("Drinks", category.getStringExtra("CATEGORY_NAME_INTENT"));

    }

    /** While the store takes no orders, home shows the store's message instead of the menu, and no cart. */
    @Test
    public void orderingIsLockedWhileTheStoreTakesNoOrders() {
        // Ordering is switched off with a merchant message; both settings are put back in the
        // finally block, where null removes the message configuration.
        Host.backend().catalogue.setPurchaseAllowed("HK-DOWNTOWN", false);
        Host.backend().catalogue.setStoreFrontConfig("HK-DOWNTOWN", "Store.OrderAhead.PurchaseDisabled.Msg",
                "{\"text\":{\"en\":\"We are closed for a private event.\"}}");
        try {
            Journeys.guestAtStoreList();
            RecyclerView list = Host.find(R.id.businessStores);
            // The first store row is the Downtown store whose ordering was switched off above.
            Host.click(Rows.row(list, 0));
            MainActivity main = Host.follow(MainActivity.class);
            Host.waitForText("We are closed for a private event.");
            assertTrue(!Screen.texts(main).contains("Burgers"));
            // The drawer is opened so its entries are on screen before checking that "My Cart" is
            // missing.
            Journeys.openDrawer();
            assertTrue(!Screen.texts(main).contains("My Cart"));
        } finally {
            Host.backend().catalogue.setPurchaseAllowed("HK-DOWNTOWN", true);
            Host.backend().catalogue.setStoreFrontConfig("HK-DOWNTOWN", "Store.OrderAhead.PurchaseDisabled.Msg", null);
        }
    }

    /** The stacked announcements open the full list, and a news item opens its page. */
    @Test
    public void allAnnouncementsAreListedAndANewsPageOpens() {
        Journeys.guestAtStoreList();
        Journeys.pickStore("Harbour Kitchen Lakeside");
        RecyclerView stacked = Host.find(R.id.stackedAnnouncementList);
        Host.waitFor(() -> stacked.isShown() && stacked.getAdapter() != null, "the announcements");
        // Lakeside's home shows two stacked announcements, while "View All" lists all five.
        assertEquals(2, stacked.getAdapter().getItemCount());
        Host.click(Host.waitForText("View All"));

        StackedAnnouncementActivity all = Host.follow(StackedAnnouncementActivity.class);
        assertEquals("Announcements", String.valueOf(all.getTitle()));
        RecyclerView list = all.findViewById(R.id.stackedAnnouncementList);
        assertEquals(5, list.getAdapter().getItemCount());
        Host.click(Rows.row(list, 0));

        AnnouncementPageActivity page = Host.follow(AnnouncementPageActivity.class);
        assertEquals("New opening hours", String.valueOf(page.getTitle()));
        WebView content = page.findViewById(R.id.announcementPageContent);
        // The Robolectric shadow keeps the last loadDataWithBaseURL call, so the page's HTML can
        // be checked without rendering it.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("We now open at 7 am every day."));

        // The list still belongs to the all-announcements screen; its fourth row is a product
        // announcement that starts the product list with exactly the two product ids it names.
        Host.click(Rows.row(list, 3));
        Intent products = Host.nextStarted();
        assertEquals("Burgers and fries", products.getStringExtra("CATEGORY_NAME_INTENT"));
        assertEquals(List.of("p-classic-burger", "p-fries"), products.getStringArrayListExtra("PRODUCT_ID_LIST_INTENT"));
    }

    /** A category lists its sub-categories and products from the cache; search narrows them; a pick opens one. */
    @Test
    public void aCategoryListsItsProductsAndSearchNarrowsThem() {
        Journeys.guestAtMain();
        Rows.tap("Burgers");
        ProductsActivity burgers = Host.follow(ProductsActivity.class);
        Host.waitForText("Classic Burger");
        assertTrue(Screen.texts(burgers).contains("Veggie"));

        // Matching ignores case and searches the sub-category too: "burger" finds both burgers and
        // "VEG" finds only the Veggie Burger.
        assertEquals(List.of("Classic Burger", "Veggie Burger"), search("burger"));
        assertEquals(List.of("Veggie Burger"), search("VEG"));
        // With "VEG" typed, suggestion 0 is the Veggie Burger, whose detail is then fetched by id
        // from the backend.
        pickSuggestion(0);

        ProductDetailActivity veggie = Host.follow(ProductDetailActivity.class);
        Host.waitForText("Bean patty with avocado, lettuce and tomato on a toasted bun");
        assertNotNull(Host.backend().lastCall("GET", "/business/HK-DOWNTOWN/products/p-veggie-burger"));
    }

    /** Search looks in the category and its sub-categories only; submitting an exact name opens that product. */
    @Test
    public void searchStaysInTheCategoryAndAnExactNameOpensTheProduct() {
        Journeys.guestAtMain();
        Rows.tap("Drinks");
        Host.follow(ProductsActivity.class);
        Host.waitForText("Cola");
        // Inside Drinks, "burger" yields no suggestions, which shows the search is limited to this
        // category.
        assertEquals(List.of(), search("burger"));
        assertEquals(List.of("Lemonade"), search("lem"));
        // Submitting the partial name "lemon" starts nothing; peekNextStartedActivity only looks
        // and does not consume, so null means no start happened.
        searchView().setQuery("lemon", true);
        Host.idle();
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        searchView().setQuery("Cola", true);
        Host.idle();
        // Submitting an exact name, "Cola", starts the detail screen for that product's id.
        assertEquals("p-cola", Host.nextStarted().getStringExtra("PRODUCT_ID_INTENT"));
    }

    /**
     * The tabbed grid (nothing in the app starts it yet; started here as a category tap
     * would) has a tab per active category, opens at the one asked for, and opens a product.
     */
    @Test
    public void theTabbedGridHasATabPerCategoryAndOpensAProduct() {
        MainActivity main = Journeys.guestAtMain();
        ProductGridListActivity grid = Host.launch(new Intent(main, ProductGridListActivity.class)
                .putExtra("CATEGORY_ID_INTENT", "cat-drinks").putExtra("CATEGORY_NAME_INTENT", "Drinks"));

        TabLayout tabs = grid.findViewById(R.id.slidingTabs);
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        // Veggie appears as its own tab, so sub-categories get tabs too; index 3 is Drinks, the
        // category named in the intent.
        assertEquals(List.of("Burgers", "Veggie", "Sides", "Drinks"), titles);
        assertEquals(3, tabs.getSelectedTabPosition());
        Rows.tap("Lemonade");
        Intent product = Host.nextStarted();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("p-lemonade", product.getStringExtra("PRODUCT_ID_INTENT"));
    }

    /** A product's second thumbnail opens the viewer at that picture; swiping pages through the product's pictures. */
    @Test
    public void theImageViewerOpensAtTheTappedPictureAndPagesThroughThem() {
        Journeys.guestAtMain();
        Journeys.openProduct("Burgers", "Classic Burger");
        RecyclerView thumbnails = Host.find(R.id.productThumbnailRecyclerView);
        assertEquals(2, thumbnails.getAdapter().getItemCount());
        Host.click(Rows.row(thumbnails, 1).findViewById(R.id.productThumbNailImageView));

        ImageViewerActivity viewer = Host.follow(ImageViewerActivity.class);
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the second thumbnail opens the viewer at page index 1; after moving to index 0
        // the indicator reads "1 of 2", counting from one.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0, false);
        Host.idle();
        assertEquals("1 of 2", Host.text(R.id.image_viewer_screen_current_image_indicator_txt));
        assertNotNull(Host.backend().lastCall("GET", "/images/classic-burger-1.png"));
    }

    /** A bundle has a tab per bundled category; one pick in each puts the bundle in the cart at its price. */
    @Test
    public void aBundleIsFilledCategoryByCategoryAndAddedToTheCart() {
        MainActivity main = Journeys.guestAtMain();
        Rows.tap("Burger Meal");
        ProductBundleActivity bundle = Host.follow(ProductBundleActivity.class);
        TabLayout tabs = bundle.findViewById(R.id.categoryTabs);
        // Three tabs, one per bundled category; index 2 is Drinks, as the refusal message in the
        // next test shows.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Complete your Burger Meal", Host.text(R.id.progressTitle));

        plus("Classic Burger");
        plus("Fries");
        tabs.getTabAt(2).select();
        Host.idle();
        plus("Cola");
        // With one pick in each category the progress reads "3 out of 3" and the button carries
        // the bundle's own price.
        assertEquals("3 out of 3", Host.text(R.id.progressStatusText));
        assertEquals("Add to cart - $12.00", Host.text(R.id.addToCartButton));
        Host.click(R.id.addToCartButton);

        Host.back();
        Host.launch(new Intent(main, MainActivity.class).putExtra("SHOW_MY_CART", "SHOW_MY_CART"));
        Host.waitForText("1 item in your cart");
        assertTrue(Screen.texts(Host.top()).toString(), Screen.texts(Host.top()).contains("$12.00"));
    }

    /** Each bundled category keeps to its minimum and maximum: a category left empty, or over-filled, is refused and shown. */
    @Test
    public void aBundleOutsideACategorysLimitsIsRefused() {
        Journeys.guestAtMain();
        Rows.tap("Burger Meal");
        ProductBundleActivity bundle = Host.follow(ProductBundleActivity.class);
        TabLayout tabs = bundle.findViewById(R.id.categoryTabs);
        plus("Classic Burger");
        plus("Fries");
        Host.click(R.id.addToCartButton);
        // Drinks was left empty: adding is refused with this message, the Drinks tab is selected,
        // and accepting dismisses the message.
        assertTrue(Screen.texts(bundle).contains("Choose 1 items from Drinks (0 selected)."));
        assertEquals(2, tabs.getSelectedTabPosition());
        Host.click(R.id.confirmTemplateAcceptBtn);

        plus("Cola");
        tabs.getTabAt(0).select();
        Host.idle();
        // A second Classic Burger goes past the Burgers maximum of one, so the refusal counts "2
        // selected", jumps back to tab 0, and the bundle screen stays open.
        plus("Classic Burger");
        Host.click(R.id.addToCartButton);
        assertTrue(Screen.texts(bundle).toString(), Screen.texts(bundle).contains("Choose 1 items from Burgers (2 selected)."));
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(!bundle.isFinishing());
    }

    /** Taps the plus button of the product's row. */
    static void plus(String product) {
        View row = Host.waitForText(product);
        // waitForText returns the name's text view; climbing its parents reaches the row view that
        // holds the plus button.
        while (row.findViewById(R.id.plusButton) == null) {
            row = (View) row.getParent();
        }
        Host.click(row.findViewById(R.id.plusButton));
    }

    /** Types into the search field of the screen and returns the names that the suggestions list. */
    private static List<String> search(String text) {
        // The search action is tapped only while the field is missing or hidden, so later calls
        // retype into the field that is already open.
        if (Host.top().findViewById(R.id.search_src_text) == null || !Host.find(R.id.search_src_text).isShown()) {
            Host.click(R.id.action_search);
        }
        Host.type(R.id.search_src_text, text);
        // Suggestions are read from the adapter's cursor by its productName column; a null cursor
        // gives an empty list.
        android.database.Cursor cursor = searchView().getSuggestionsAdapter().getCursor();
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            names.add(cursor.getString(cursor.getColumnIndex("productName")));
        }
        return names;
    }

    /** A tap on a row of the suggestions under the search field. */
    private static void pickSuggestion(int position) {
        android.widget.AutoCompleteTextView field = Host.find(R.id.search_src_text);
        // The field's item listener is called directly with no parent or view, passing the
        // position as the id too, as a tap on that row would.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        Host.idle();
    }

    private static SearchView searchView() {
        // The first shown SearchView under the top window's decor view is used; if none is found,
        // the failure carries a dump of the screen.
        for (View view : Host.children(Host.top().getWindow().getDecorView())) {
            if (view instanceof SearchView && view.isShown()) {
                return (SearchView) view;
            }
        }
        throw new AssertionError("no search field\n" + Screen.dump(Host.top()));
    }

    private static androidx.viewpager.widget.ViewPager pager(ImageCarousel carousel) {
        for (View view : Host.children(carousel)) {
            if (view instanceof androidx.viewpager.widget.ViewPager) {
                return (androidx.viewpager.widget.ViewPager) view;
            }
        }
        throw new AssertionError("no pages in the carousel");
    }

    private static List<View> slides(ImageCarousel carousel) {
        List<View> slides = new java.util.ArrayList<>();
        for (View view : Host.children(carousel)) {
            // Only clickable ImageViews count as slides, which skips the carousel's other images.
            if (view instanceof android.widget.ImageView && view.isClickable()) {
                slides.add(view);
            }
        }
        return slides;
    }
}
