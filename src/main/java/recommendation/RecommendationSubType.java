package recommendation;

/**
 * Kind of a recommended product, as the server names it in recommendationSubTypes (compared
 * ignoring case): a better version of the product, or a product to add beside it.
 */
public enum RecommendationSubType {
    UP_SELL, CROSS_SELL
}
