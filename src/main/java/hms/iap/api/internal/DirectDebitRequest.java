/*
 * Holds the item name, description, amount and currency of a direct-debit charge on top of the
 * common request fields of ParcelableInAppRequest, and moves them across a binder as a Parcel. The
 * public constructor fixes the service type to DIRECT_DEBIT, and the creator rebuilds an instance
 * from a Parcel through the package-private constructor. The setters are package-private so
 * ResponseHelper.validateChargingRequest can shorten names, round the amount and upper-case the
 * currency in place before the request is sent.
 */
package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

import hms.iap.api.InAppChargingRequest;
import hms.iap.api.ServiceType;

/**
 * <code>DirectDebitRequest</code> is an implementation of @link
 * InAppChargingRequest for direct debit charging.
 */
public final class DirectDebitRequest extends ParcelableInAppRequest implements InAppChargingRequest {

    // For Parcelable implementation
    public static final Parcelable.Creator CREATOR = new DirectDebitRequestCreator();

    private String itemName;
    private String itemDescription;
    private String amount;
    private String currency;

    /**
     * Reads the four item strings after the parent has read its own, in the same order
     * writeToParcel writes them; changing one order without the other shifts every later string.
     */
    private DirectDebitRequest(Parcel in) {
        super(in);
        itemName = in.readString();
        itemDescription = in.readString();
        amount = in.readString();
        currency = in.readString();
    }

    // lets the creator reach the private constructor
    DirectDebitRequest(Parcel in, byte unused) {
        this(in);
    }

    public DirectDebitRequest(String applicationId, String applicationDisplayName, String applicationKey, String externalTrxId, String itemName,
                              String itemDescription, String amount, String currency) {
        super(ServiceType.DIRECT_DEBIT, applicationId, applicationDisplayName, applicationKey, externalTrxId);
        this.itemName = itemName;
        this.itemDescription = itemDescription;
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * Validation rewrites values through these setters, e.g. an amount of "1,000.5" loses its
     * comma, is parsed as 1000.5 and is stored back as "1000.50".
     */
    final void setItemName(String val) {
        this.itemName = val;
    }

    final void setItemDescription(String val) {
        this.itemDescription = val;
    }

    final void setAmount(String val) {
        this.amount = val;
    }

    final void setCurrency(String val) {
        this.currency = val;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String getAmount() {
        return this.amount;
    }

    @Override
    public final String getCurrency() {
        return this.currency;
    }

    @Override
    public final String getItemDescription() {
        return this.itemDescription;
    }

    @Override
    public final String getItemName() {
        return this.itemName;
    }

    @Override
    public final String toString() {
        return super.toString() + ", itemName=" + '\'' + itemName + '\'' + ", itemDescription=" + '\'' + itemDescription + '\'' + ", amount=" + '\'' + amount + '\'' + ", currency=" + '\'' + currency + '\'';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.itemName);
        dest.writeString(this.itemDescription);
        dest.writeString(this.amount);
        dest.writeString(this.currency);
    }
}
