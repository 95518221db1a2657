package app.rewards.adapter;

import io.jalrivik.basic.rest.domain.ProductVariantType;
import io.jalrivik.basic.rest.domain.rewards.RewardCartItem;
import io.jalrivik.basic.rest.response.ProductDetailResponse;
import io.jalrivik.basic.util.helper.CartHelper;
import io.jalrivik.basic.util.helper.dao.CartItemVariant;
import io.jalrivik.basic.util.helper.dao.CartSingleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice offered for a reward unit in the selection dialogs: a product together with one of
 * its variant types. A product with several variant types gives one choice per type, so picking a
 * choice also picks the variant; a product without variant types gives one choice.
 */
final class RewardProductOption {

    final ProductDetailResponse product;
    /**
     * Null when the product has no variant types.
     */
    final ProductVariantType variantType;

    private RewardProductOption(ProductDetailResponse product, ProductVariantType variantType) {
        this.product = product;
        this.variantType = variantType;
    }

    /**
     * The choices for the products, in product order and then variant order. Null products are
     * skipped and a null list gives no choices.
     */
    static List<RewardProductOption> optionsOf(List<ProductDetailResponse> products) {
        List<RewardProductOption> options = new ArrayList<>();
        if (products == null) {
            return options;
        }
        for (ProductDetailResponse product : products) {
            if (product == null) {
                continue;
            }
            List<ProductVariantType> types = product.getVariants() != null ? product.getVariants().getTypes() : null;
            if (types == null || types.isEmpty()) {
                options.add(new RewardProductOption(product, null));
            } else {
                for (ProductVariantType type : types) {
                    options.add(new RewardProductOption(product, type));
                }
            }
        }
        return options;
    }

    /**
     * The product name, followed by the variant name when the product has more than one variant
     * type, e.g. "Latte - Large".
     */
    String label() {
        String name = product.getName() != null ? product.getName() : "";
        boolean severalTypes = product.getVariants() != null && product.getVariants().getTypes() != null
                && product.getVariants().getTypes().size() > 1;
        if (severalTypes && variantType != null && variantType.getName() != null) {
            return name + " - " + variantType.getName();
        }
        return name;
    }

    /**
     * The pick as the redeem flow keeps it: one unit of the reward item, holding a free cart line
     * of the product with this choice's variant (the same variant fields the single-product flow
     * sets).
     */
    RewardCartItem toRewardCartItem(int groupId, String rewardItemId, String cartSource) {
        CartSingleItem cartItem = CartHelper.convertProductDetailResponseToCartItem(product, cartSource);
        CartItemVariant variant = new CartItemVariant();
        variant.setLabel(product.getVariants() != null ? product.getVariants().getName() : "");
        variant.setTypeName(variantType != null ? variantType.getName() : "");
        variant.setTypeSku(variantType != null ? variantType.getSku() : "");
        cartItem.setVariant(variant);

        RewardCartItem rewardCartItem = new RewardCartItem();
        rewardCartItem.setRewardItemId(rewardItemId);
        rewardCartItem.setGroupId(groupId);
        rewardCartItem.setCount(1);
        rewardCartItem.setCartItem(cartItem);
        return rewardCartItem;
    }
}
