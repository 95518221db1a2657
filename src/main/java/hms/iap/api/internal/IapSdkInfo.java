package hms.iap.api.internal;

/**
 * Build facts of this in-app payment SDK: its version, the app store it is built for, and the
 * lowest app store simulator it works with. StoreConstants and both connections derive their
 * package names, version checks and messages from these.
 */
final class IapSdkInfo
{

    /**
     * Version code of this SDK. The app store app must have at least this version code.
     */
    static final int sdkVersion = 1;

    static final String sdkVersionName = "1.0.0";

    /**
     * The lowest version code of the app store simulator this SDK can talk to.
     */
    static final int minVersionCode = 1;

    /**
     * The app store this SDK is built for; its app is "hms.appstore.android." followed by this
     * name.
     */
    static final String sdkName = "vappstore";

    /**
     * The simulator this SDK is built for; its app is "hms.iap.simulator." followed by this name.
     */
    static final String sdkTarget = sdkName;

    /**
     * Shown to the user when the app store is missing or too old.
     */
    static final String storeName = "V-AppStore";

    static final String storePackage = "hms.appstore.android." + sdkName;

    private IapSdkInfo()
    {
    }

}
