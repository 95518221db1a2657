/*
 * Holds the result of an in-app call and carries it through a Parcel the same way the request
 * does. The Parcel constructor reads exactly what writeToParcel writes, in order: version, service
 * type name, transaction id, timestamp, status code, status detail and displayable text. A counted
 * list of key/value pairs follows. isSuccess and isPending judge the result only by the first
 * letter of the status code.
 */
package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

import hms.iap.api.InAppResponse;
import hms.iap.api.ServiceType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParcelableInAppResponse implements InAppResponse, Parcelable 
{

    private String responseVersion;
    private ServiceType serviceType;
    private String externalTrxId;
    private String timeStamp;
    private String statusCode;
    private String statusDetail;
    private String displayableText;
    /**
     * Empty unless filled from a Parcel; entries must be Strings because writeToParcel casts them.
     */
    private Map additionalParams = new HashMap();

    static 
    {
        // Builds a creator instance and keeps no reference to it.
        new ParcelableInAppResponseCreator();
    }

    public int describeContents()
    {
        return 0;
    }

    public Map getAdditionalParams()
    {
        return additionalParams;
    }

    public String getExternalTrxId()
    {
        return externalTrxId;
    }

    public ServiceType getServiceType()
    {
        return serviceType;
    }

    public String getStatusCode()
    {
        return statusCode;
    }

    public String getStatusDetail()
    {
        return statusDetail;
    }

    public String getTimeStamp()
    {
        return timeStamp;
    }

    /**
     * A status code beginning with P counts as pending; a null status code throws
     * NullPointerException here and in isSuccess.
     */
    public boolean isPending()
    {
        return statusCode.startsWith("P");
    }

    /**
     * Only a leading S counts as success; any other leading letter gives false here, and every
     * letter except P gives false in isPending too.
     */
    public boolean isSuccess()
    {
        return statusCode.startsWith("S");
    }

    /**
     * The timestamp is taken as given rather than computed, the version is fixed at 1.0.0, and the
     * extra parameters start empty.
     */
    protected ParcelableInAppResponse(ServiceType serviceType, String externalTrxId, String timeStamp, String statusCode, String statusDetail, String displayableText)
    {
        responseVersion = "1.0.0";
        this.serviceType = serviceType;
        this.externalTrxId = externalTrxId;
        this.timeStamp = timeStamp;
        this.statusCode = statusCode;
        this.statusDetail = statusDetail;
        this.displayableText = displayableText;
    }

    protected ParcelableInAppResponse(Parcel source)
    {
        responseVersion = source.readString();
        try
        {
            // An empty or unknown name leaves the type null, which writeToParcel writes back as an
            // empty string.
            serviceType = ServiceType.valueOf(source.readString());
        }
        catch(IllegalArgumentException ee)
        {
            serviceType = null;
        }
        externalTrxId = source.readString();
        timeStamp = source.readString();
        statusCode = source.readString();
        statusDetail = source.readString();
        displayableText = source.readString();
        int size = source.readInt();
        for(int index = 0; index < size; index++)
            additionalParams.put(source.readString(), source.readString());
    }

    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("responseVersion='").append(responseVersion).append("', serviceType=").append(serviceType).append(", externalTrxId='").append(externalTrxId).append("', timeStamp='").append(timeStamp).append("', statusCode='").append(statusCode).append("', statusDetail='").append(statusDetail).append("', displayableText='").append(displayableText).append("', additionalParams=").append(additionalParams).append("'");
        return stringBuilder.toString();
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(responseVersion);
        dest.writeString(serviceType != null ? serviceType.name() : "");
        dest.writeString(externalTrxId);
        dest.writeString(timeStamp);
        dest.writeString(statusCode);
        dest.writeString(statusDetail);
        dest.writeString(displayableText);
        // The pair count comes before the pairs so the Parcel constructor knows when to stop.
        dest.writeInt(additionalParams.size());
        for(Iterator iterator = additionalParams.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry mapEntry = (java.util.Map.Entry)iterator.next();
            dest.writeString((String)mapEntry.getKey());
            dest.writeString((String)mapEntry.getValue());
        }

    }
}
