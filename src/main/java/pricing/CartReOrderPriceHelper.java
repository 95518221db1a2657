package pricing;

import android.content.Context;

import app.util.AppPreferences;
import io.jalrivik.basic.util.helper.reorder.CartAddonReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonSubTypesReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartAddonTypeReOrderItem;
import io.jalrivik.basic.util.helper.reorder.CartPriceReOrderChangedItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderProductItem;
import io.jalrivik.basic.util.helper.reorder.CartReOrderStatus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prices of a re-checked cart item: the total it had in the cart (old variant price plus old
 * add-on prices) and the total it would cost now (the new prices). Both are per unit, rounded to
 * cents.
 */
public final class CartReOrderPriceHelper {

    private static final Pattern AMOUNT = Pattern.compile("-?\\d[\\d,]*(\\.\\d+)?");

    private CartReOrderPriceHelper() {
    }

    /**
     * True when the item has to be shown to the user: it was removed, or its total now differs from
     * its cart total. A re-check whose names changed but whose price did not is not worth showing.
     */
    public static boolean isPriceValid(CartReOrderProductItem item, Context context) {
        if (item.getStatus() == CartReOrderStatus.REMOVED) {
            return true;
        }
        return Double.compare(getAmount(getCurrentPrice(item, context)), getNewPrice(item)) != 0;
    }

    /**
     * The cart total as shown to the user, with the business currency, e.g. "$12.50".
     */
    public static String getCurrentPrice(CartReOrderProductItem item, Context context) {
        double total = total(item, false);
        return AppPreferences.formatCurrency(context, AppPreferences.formatDecimal(String.valueOf(total)));
    }

    /**
     * The number in a price text: "$12.50" gives 12.5, "Rs.1,234.5" gives 1234.5, "-3.00 EUR"
     * gives -3. Text without a number gives 0.
     */
    public static double getAmount(String priceText) {
        if (priceText == null) {
            return 0d;
        }
        Matcher matcher = AMOUNT.matcher(priceText);
        if (!matcher.find()) {
            return 0d;
        }
        String number = matcher.group().replace(",", "");
        return new BigDecimal(number).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * What the item costs now.
     */
    public static double getNewPrice(CartReOrderProductItem item) {
        return total(item, true);
    }

    private static double total(CartReOrderProductItem item, boolean newPrices) {
        BigDecimal total = BigDecimal.ZERO;
        if (item.getVariants() != null && item.getVariants().getTypes() != null) {
            total = total.add(price(item.getVariants().getTypes().getPrice(), newPrices));
        }
        List<CartAddonReOrderItem> addons = item.getAddons();
        if (addons != null) {
            for (CartAddonReOrderItem addon : addons) {
                if (addon.getTypes() == null) {
                    continue;
                }
                for (CartAddonTypeReOrderItem type : addon.getTypes()) {
                    if (type.getSubtypes() == null) {
                        continue;
                    }
                    for (CartAddonSubTypesReOrderItem subType : type.getSubtypes()) {
                        total = total.add(price(subType.getPrice(), newPrices));
                    }
                }
            }
        }
        return total.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal price(CartPriceReOrderChangedItem price, boolean newPrice) {
        if (price == null) {
            return BigDecimal.ZERO;
        }
        try {
            return BigDecimal.valueOf(newPrice ? price.getNewPrice() : price.getOldPrice());
        } catch (RuntimeException e) {
            // A missing price part counts as nothing to add.
            return BigDecimal.ZERO;
        }
    }
}
