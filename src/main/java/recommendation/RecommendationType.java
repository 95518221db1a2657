package recommendation;

/**
 * Where a product recommendation is shown. The names key the recommendation titles in the store
 * front configuration (BusinessHelper.StoreFrontConfigs.getRecommendationTitleConfig).
 */
public enum RecommendationType {
    UP_SELL_PRODUCT_DETAILS, UP_SELL_CART, CROSS_SELL_CART, CROSS_SELL_CHECKOUT
}
