/*
 * Builds the adapter reflectively in setUp, with a no-op listener and an empty list, then calls
 * its private methods through call. One test feeds RewardItems to flattenRewardItems and checks
 * the units it returns. The other writes picks straight into the private selectedRewards field and
 * checks the ReserveStampRequest that buildReserveRequest makes from them. Helpers build minimal
 * reward items and picks, and find a reward in the request by group id because the order of
 * rewards is not asserted.
 */
package app.rewards.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.jalrivik.basic.rest.domain.rewards.Reward;
import io.jalrivik.basic.rest.domain.rewards.RewardCartItem;
import io.jalrivik.basic.rest.domain.rewards.RewardItem;
import io.jalrivik.basic.rest.domain.rewards.RewardReserveItem;
import io.jalrivik.basic.rest.request.ReserveStampRequest;
import io.jalrivik.basic.rest.response.ProductDetailResponse;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;
import io.jalrivik.basic.util.helper.dao.rewards.RewardItemForFlatMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stamp-card reward rules of StampCardPagerAdapter: how a reward is split into units to pick,
 * and how the picks become the reserve request. Both are private, so they are reached by
 * reflection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StampCardPagerAdapterTest {

    /**
     * Typed as Object because the adapter is only reached through reflection.
     */
    private Object adapter;

    @Before
    public void setUp() throws Exception {
        // The class is loaded by name, and the parameter types below must match its constructor
        // exactly, or getDeclaredConstructor throws NoSuchMethodException.
        Class<?> type = Class.forName("app.rewards.adapter.StampCardPagerAdapter");
        Constructor<?> constructor = type.getDeclaredConstructor(CartUpdateListener.class, List.class, Context.class, String.class);
        constructor.setAccessible(true);
        CartUpdateListener listener = new CartUpdateListener() {
            @Override
            public void onCartUpdated() {
            }
        };
        // The empty list gives the adapter no cards, and the listener ignores cart updates.
        adapter = constructor.newInstance(listener, Collections.emptyList(), RuntimeEnvironment.getApplication(), "$");
    }

    /**
     * getDeclaredMethod finds only methods declared on the adapter's own class, by exact parameter
     * types. An exception thrown inside arrives wrapped in InvocationTargetException.
     */
    private Object call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = adapter.getClass().getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(adapter, args);
    }

    /**
     * Each item carries one product, which is why every unit below has one product.
     */
    private static RewardItem rewardItem(int groupId, int count) {
        RewardItem item = new RewardItem();
        item.setGroupId(groupId);
        item.setCaption("Group " + groupId);
        item.setCount(count);
        item.setProducts(Collections.singletonList(new ProductDetailResponse()));
        return item;
    }

    /**
     * Every pick has count 1, and its variant's SKU is what the request should carry as the
     * variant id.
     */
    private static RewardCartItem pick(int groupId, String productId, String sku) {
        CartItemVariant variant = new CartItemVariant();
        variant.setTypeSku(sku);
        CartSingleItem cartItem = new CartSingleItem();
        cartItem.setProductId(productId);
        cartItem.setVariant(variant);
        RewardCartItem pick = new RewardCartItem();
        pick.setGroupId(groupId);
        pick.setCount(1);
        pick.setCartItem(cartItem);
        return pick;
    }

    @Test
    public void aRewardOfCountNIsSplitIntoNUnitsNamedByGroupAndIndex() throws Exception {
        ArrayList<RewardItem> items = new ArrayList<>();
        // Group 12 with count 3 should give three units.
        items.add(rewardItem(12, 3));
        // Group 7 with count 0 should give no units, so the total stays at 3.
        items.add(rewardItem(7, 0));

        @SuppressWarnings("unchecked")
        List<RewardItemForFlatMap> units = (List<RewardItemForFlatMap>) call("flattenRewardItems", new Class<?>[]{ArrayList.class}, items);

        assertEquals(3, units.size());
        for (int i = 0; i < 3; i++) {
            // The id joins the group id and the index as text: 12 with 0, 1 and 2 gives "120",
            // "121" and "122".
            assertEquals("12" + i, units.get(i).getRewardItemId());
            assertEquals(12, units.get(i).getGroupId());
            assertEquals("Group 12", units.get(i).getCaption());
            // Each unit keeps the reward's full count of 3, not 1.
            assertEquals(3, units.get(i).getCount());
            assertEquals(1, units.get(i).getProducts().size());
        }
    }

    @Test
    public void picksBecomeOneRewardPerGroupOfSingleUnitsWithTheVariantSku() throws Exception {
        ArrayList<RewardCartItem> picks = new ArrayList<>();
        // Group 1 is picked at positions 0 and 2 with group 2 between them, so grouping must
        // gather picks from across the whole list and keep their order.
        picks.add(pick(1, "p-a", "sku-a"));
        picks.add(pick(2, "p-b", "sku-b"));
        picks.add(pick(1, "p-c", "sku-c"));
        // The private field is replaced directly, bypassing whatever the adapter would normally
        // fill it with.
        Field selected = adapter.getClass().getDeclaredField("selectedRewards");
        selected.setAccessible(true);
        selected.set(adapter, picks);

        // The two strings are the stamp card id and the business id, and the request must echo
        // them.
        ReserveStampRequest request = (ReserveStampRequest) call("buildReserveRequest",
                new Class<?>[]{String.class, String.class}, "card-9", "store-3");

        assertEquals("card-9", request.getStampCardId());
        assertEquals("store-3", request.getBusinessId());
        // Three picks in two groups give two rewards.
        assertEquals(2, request.getRewards().size());
        assertItems(rewardOf(request, 1), "p-a", "sku-a", "p-c", "sku-c");
        assertItems(rewardOf(request, 2), "p-b", "sku-b");
    }

    /**
     * Returns the first reward with the group id, or null; a null then fails the assertNotNull in
     * assertItems.
     */
    private static Reward rewardOf(ReserveStampRequest request, int groupId) {
        for (Reward reward : request.getRewards()) {
            if (reward.getGroupId() == groupId) {
                return reward;
            }
        }
        return null;
    }

    /**
     * The arguments alternate product id and SKU, so four strings mean two items, checked in
     * order.
     */
    private static void assertItems(Reward reward, String... productAndSku) {
        assertNotNull(reward);
        assertEquals(productAndSku.length / 2, reward.getItems().size());
        for (int i = 0; i < reward.getItems().size(); i++) {
            RewardReserveItem item = reward.getItems().get(i);
            assertEquals(productAndSku[2 * i], item.getProductId());
            assertEquals(productAndSku[2 * i + 1], item.getVariantId());
            // Each reserved item has quantity 1 and an empty add-on list.
            assertEquals(1, item.getQuantity());
            assertTrue(item.getAddOnSubTypeIds().isEmpty());
        }
    }
}
