package hms.iap.api;

/**
 * A request to charge an item to the user. Created by
 * {@link InAppRequestFactory#createChargingRequest}.
 */
public interface InAppChargingRequest extends InAppRequest
{

    /**
     * @return name of the item being purchased
     */
    String getItemName();

    /**
     * @return description of the item being purchased
     */
    String getItemDescription();

    /**
     * @return item price, as text
     */
    String getAmount();

    /**
     * @return currency code of the transaction
     */
    String getCurrency();

}
