/*
 * Holds an in-app request and flattens it into a Parcel for the proxy call, with a constructor
 * that reads it back. writeToParcel and the Parcel constructor must keep the same field order:
 * version, service type name, application id, display name, key, transaction id and timestamp. A
 * count and that many key/value pairs follow them. A null service type is written as an empty
 * string and read back as null.
 */
package hms.iap.api.internal;

import android.os.Parcel;
import android.os.Parcelable;

import hms.iap.api.InAppRequest;
import hms.iap.api.ServiceType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ParcelableInAppRequest implements InAppRequest, Parcelable {

    private String requestVersion;
    private ServiceType serviceType;
    private String applicationId;
    private String externalTrxId;
    private String applicationDisplayName;
    private String timeStamp;
    private String applicationKey;
    /**
     * Must hold only String keys and values, since writeToParcel casts both to String.
     */
    private Map additionalParams = new HashMap();

    static 
    {
        // Creates a creator instance and keeps no reference to it.
        new ParcelableInAppRequestCreator();
    }


    /**
     * The version is fixed at 1.0.0, and the timestamp is the clock reading at construction in the
     * default time zone, with its UTC offset appended.
     */
    protected ParcelableInAppRequest(ServiceType serviceType, String applicationId, String applicationDisplayName, String applicationKey, String externalTrxId)
    {
        this.requestVersion = "1.0.0";
        this.serviceType = serviceType;
        this.applicationId = applicationId;
        this.applicationDisplayName = applicationDisplayName;
        this.applicationKey = applicationKey;
        this.externalTrxId = externalTrxId;
        this.timeStamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").format(new Date());
    }

    protected ParcelableInAppRequest(Parcel in)
    {
        requestVersion = in.readString();
        try {
            // An empty or unknown name makes valueOf throw, which leaves the type null; this is
            // how the empty string written for a null type comes back.
            serviceType = ServiceType.valueOf(in.readString());
        } catch (IllegalArgumentException exception) {

            serviceType = null;
        }
        applicationId = in.readString();
        applicationDisplayName = in.readString();
        applicationKey = in.readString();
        externalTrxId = in.readString();
        timeStamp = in.readString();
        // The count read first says how many key/value pairs follow; with 0 the map stays empty.
        int size = in.readInt();
        for(int index = 0; index < size; index++)
            additionalParams.put(in.readString(), in.readString());

    }

    /**
     * 0 declares that the flattened data holds no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }

    /**
     * Returns the live map, so a caller's changes show up in the next writeToParcel.
     */
    public Map getAdditionalParams()
    {
        return additionalParams;
    }

    public String getApplicationDisplayName()
    {
        return applicationDisplayName;
    }

    public String getApplicationId()
    {
        return applicationId;
    }

    public String getApplicationKey()
    {
        return applicationKey;
    }

    public String getExternalTrxId()
    {
        return externalTrxId;
    }

    public String getRequestVersion()
    {
        return requestVersion;
    }

    public ServiceType getServiceType()
    {
        return serviceType;
    }

    public String getTimeStamp()
    {
        return timeStamp;
    }


    /**
     * Replaces the map by reference; a null map would make writeToParcel fail on size().
     */
    public void setAdditionalParams(Map additionalParams)
    {
        this.additionalParams = additionalParams;
    }

    public String toString()
    {
        return (new StringBuilder()).append("requestVersion='").append(requestVersion).append("', serviceType=").append(serviceType).append(", applicationId='").append(applicationId).append("', externalTrxId='").append(externalTrxId).append("', applicationDisplayName='").append(applicationDisplayName).append("', applicationKey='").append(applicationKey).append("', timeStamp='").append(timeStamp).append("', additionalParams=").append(additionalParams).append("'").toString();
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(requestVersion);
        // name() gives the constant's exact spelling, which valueOf in the Parcel constructor
        // needs to map it back.
        parcel.writeString(serviceType != null ? serviceType.name() : "");
        parcel.writeString(applicationId);
        parcel.writeString(applicationDisplayName);
        parcel.writeString(applicationKey);
        parcel.writeString(externalTrxId);
        parcel.writeString(timeStamp);
        // The size goes first so the reader knows how many pairs to read.
        parcel.writeInt(additionalParams.size());
        for(Iterator iterator = additionalParams.entrySet().iterator(); iterator.hasNext();)
        {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            parcel.writeString((String)entry.getKey());
            parcel.writeString((String)entry.getValue());
        }

    }

    final void setApplicationDisplayName(String applicationDisplayName) {
        this.applicationDisplayName = applicationDisplayName;
    }
}
